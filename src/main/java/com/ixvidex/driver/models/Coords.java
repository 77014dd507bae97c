/*
 * Holds two doubles, a and o, for Firebase Realtime Database mapping, and is Serializable so it
 * can pass through Java serialization.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class Coords implements Serializable {
    private double a;
    private double o;

    public Coords() {

    }

    public double getA() {
        return a;
    }

    public double getO() {
        return o;
    }

    public void setA(double a) {
        this.a = a;
    }

    public void setO(double o) {
        this.o = o;
    }

    /**
     * Sets a first and o second; through the empty constructor both stay 0.0.
     */
    public Coords(double a, double o) {
        this.a = a;
        this.o = o;
    }
}
