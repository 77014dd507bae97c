/*
 * Holds two update thresholds, a distance in meters and a time between updates. They are read from
 * Firebase Realtime Database into an empty instance through the setters, and unknown keys are
 * ignored.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Settings {
    private int metersBetweenUpdates;
    private int timeBetweenUpdates;

    public int getMetersBetweenUpdates() {
        return metersBetweenUpdates;
    }

    public int getTimeBetweenUpdates() {
        return timeBetweenUpdates;
    }

    public void setMetersBetweenUpdates(int metersBetweenUpdates) {
        this.metersBetweenUpdates = metersBetweenUpdates;
    }

    public void setTimeBetweenUpdates(int timeBetweenUpdates) {
        this.timeBetweenUpdates = timeBetweenUpdates;
    }
}
