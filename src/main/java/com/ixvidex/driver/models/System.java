/*
 * Holds global flags read from Firebase Realtime Database: an update value, an online switch and a
 * version number.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class System {

    private long update;
    private boolean online;
    private long version;

    /**
     * Private, so other classes cannot create one with new. The class name also shadows
     * java.lang.System throughout this package.
     */
    private System() {
    }

    public long getUpdate() {
        return update;
    }

    public long getVersion() {
        return version;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
