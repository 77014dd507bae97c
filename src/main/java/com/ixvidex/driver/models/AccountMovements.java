package com.ixvidex.driver.models;

/**
 * One movement of the vehicle's account, built from the "detail", "date" and "amount" keys of the
 * account state. The date is in epoch milliseconds.
 */
public class AccountMovements {

    private String detail;
    private long date;
    private double amount;

    public AccountMovements() {
    }

    public double getAmount() {
        return amount;
    }

    public long getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public AccountMovements(String detail, long date, double amount) {
        this.detail = detail;
        this.date = date;
        this.amount = amount;
    }
}
