/*
 * Plain Firebase-mapped bean with three properties, each reached through a getter and a setter;
 * extra stored keys are ignored.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class TaxiHashModel {
    private int x1;
    private boolean x2;
    /**
     * Boxed, so it reads null when the key is absent.
     */
    private Long x3;

    public int getX1() {
        return x1;
    }

    public Long getX3() {
        return x3;
    }

    public boolean isX2() {
        return x2;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public void setX2(boolean x2) {
        this.x2 = x2;
    }

    public void setX3(Long x3) {
        this.x3 = x3;
    }
}
