/*
 * Describes one room record. The three-argument constructor fills n, u and uid and stamps t with
 * the negated creation time, while the empty constructor and the setters serve reflective loading.
 * type is set only through its setter.
 */
package com.ixvidex.driver.models;

public class Room {
    private String n;
    private String u;
    private String type;
    private long t;
    private String uid;

    public Room(String n, String u, String uid) {
        this.n = n;
        this.u = u;
        this.uid = uid;
        // Negative timestamp so newer rooms sort first
        this.t = java.lang.System.currentTimeMillis() * -1;
    }

    public String getN() {
        return n;
    }

    public long getT() {
        return t;
    }

    public String getType() {
        return type;
    }

    public String getU() {
        return u;
    }

    public String getUid() {
        return uid;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setT(long t) {
        this.t = t;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setU(String u) {
        this.u = u;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The no-argument constructor lets a database mapper create the instance before it calls the
     * setters.
     */
    public Room() {
    }
}
