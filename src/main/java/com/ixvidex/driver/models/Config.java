/*
 * Maps a Firebase Realtime Database node holding three int values, pre, seg and mts; keys with no
 * matching getter or setter are skipped on read.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Config {
    /**
     * Each stays 0 when its key is missing from the source data.
     */
    private int pre, seg, mts;

    public Config() {

    }

    public int getMts() {
        return mts;
    }

    public int getPre() {
        return pre;
    }

    public int getSeg() {
        return seg;
    }

    public void setMts(int mts) {
        this.mts = mts;
    }

    public void setPre(int pre) {
        this.pre = pre;
    }

    public void setSeg(int seg) {
        this.seg = seg;
    }
}
