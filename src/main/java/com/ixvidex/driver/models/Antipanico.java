/*
 * Maps a Firebase Realtime Database record with a movil_id string and a boolean v; unknown keys in
 * the record are ignored on read because of the annotation.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Antipanico {
    private String movil_id;
    private boolean v;

    /**
     * Firebase's reflection mapper needs this empty constructor to build the object before it
     * calls the setters.
     */
    public Antipanico() {

    }

    public String getMovil_id() {
        return movil_id;
    }

    public boolean isV() {
        return v;
    }

    public void setMovil_id(String movil_id) {
        this.movil_id = movil_id;
    }

    public void setV(boolean v) {
        this.v = v;
    }

    public Antipanico(String movil_id, boolean v) {
        this.movil_id = movil_id;
        this.v = v;
    }
}
