/*
 * Holds a day label, an int status and a list of AccountConcept entries, filled either by the
 * three-argument constructor or by the empty constructor followed by the setters.
 */
package com.ixvidex.driver.models;

import java.util.ArrayList;

public class AccountConcepts {

    private String day;
    private int status;
    /**
     * The list is stored and returned as the same reference, so a caller's later changes to it
     * show up here; it stays null until set.
     */
    private ArrayList<AccountConcept> concepts;

    public AccountConcepts() {
    }

    public ArrayList<AccountConcept> getConcepts() {
        return concepts;
    }

    public String getDay() {
        return day;
    }

    public int getStatus() {
        return status;
    }

    public void setConcepts(ArrayList<AccountConcept> concepts) {
        this.concepts = concepts;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AccountConcepts(String day, int status, ArrayList<AccountConcept> concepts) {
        this.day = day;
        this.status = status;
        this.concepts = concepts;
    }
}
