/*
 * Wraps one boolean, set at construction and returned by isData.
 */
package com.ixvidex.driver.events;

public class EventData {

    boolean data;

    public EventData(boolean data) {
        this.data = data;
    }

    public boolean isData() {
        return data;
    }
}
