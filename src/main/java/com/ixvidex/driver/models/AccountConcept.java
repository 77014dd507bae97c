package com.ixvidex.driver.models;

/**
 * One concept line of an AccountConcepts day. The status picks the amount's color in
 * AccountStatusAdapter.
 */
public class AccountConcept {

    private String concept;
    private double amount;
    private int status;

    public AccountConcept() {
    }

    public double getAmount() {
        return amount;
    }

    public String getConcept() {
        return concept;
    }

    public int getStatus() {
        return status;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
