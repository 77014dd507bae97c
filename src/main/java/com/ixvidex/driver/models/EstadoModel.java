package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * State node moviles/<taxi>/estado: the vehicle status s, the tags joined by ';' and whether the
 * driver is female. The location keys that PermanentService also writes there are ignored.
 */
@IgnoreExtraProperties
public class EstadoModel {

    private int s;
    private String tags;
    private boolean fem;

    public EstadoModel() {
    }

    public int getS() {
        return s;
    }

    public String getTags() {
        return tags;
    }

    public boolean isFem() {
        return fem;
    }

    public void setFem(boolean fem) {
        this.fem = fem;
    }

    public void setS(int s) {
        this.s = s;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
