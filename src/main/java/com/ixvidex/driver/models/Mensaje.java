/*
 * Represents a message stored through Firebase. Its fields are filled either by the database,
 * through the empty constructor and the setters, or by one of two constructors that stamp t with
 * the negated current time. The full constructor sets every field except t from its arguments; the
 * short one leaves to, n and type null.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Mensaje {

    private String id;
    private String m;
    private String n;
    private String to;
    private String type;
    private long t;
    private boolean v;

    /**
     * The database mapper needs this constructor to build an empty instance before it calls the
     * setters.
     */
    public Mensaje() {
    }

    public String getId() {
        return id;
    }

    public String getM() {
        return m;
    }

    public String getN() {
        return n;
    }

    public long getT() {
        return t;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public boolean isV() {
        return v;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setT(long t) {
        this.t = t;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setV(boolean v) {
        this.v = v;
    }

    /**
     * In ascending order of t, a message made at 2000 ms gets -2000 and comes before one made at
     * 1000 ms, which gets -1000.
     */
    public Mensaje(String id, String m, String to, String n, String type, boolean v) {
        this.id = id;
        this.m = m;
        this.v = v;
        this.to = to;
        this.n = n;
        this.type = type;
        // Negative timestamp so newer messages sort first
        this.t = java.lang.System.currentTimeMillis() * -1;
    }

    public Mensaje(String id, String m, boolean v) {
        this.id = id;
        this.m = m;
        this.v = v;
        // java.lang is written out because this package has its own System class, which an
        // unqualified System would name instead.
        this.t = java.lang.System.currentTimeMillis() * -1;
    }
}
