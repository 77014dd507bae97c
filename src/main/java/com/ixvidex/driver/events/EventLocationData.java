/*
 * Wraps one android Location; there is no setter, so the reference stays as constructed.
 */
package com.ixvidex.driver.events;

import android.location.Location;

public class EventLocationData {

    private Location location;

    public EventLocationData(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
