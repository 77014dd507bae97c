/*
 * Immutable holder of a map position and two flags; MapsFragment draws and frames a marker at the
 * position when visible is true, and clears the map when it is false.
 */
package com.ixvidex.driver.events;

import com.google.android.gms.maps.model.LatLng;

public class LocationEvent {

    private final LatLng currenLocation;
    private final boolean visible;
    private final boolean app;

    public LocationEvent(LatLng currenLocation, boolean visible, boolean app) {
        this.currenLocation = currenLocation;
        this.visible = visible;
        this.app = app;
    }

    public LatLng getCurrenLocation() {
        return currenLocation;
    }

    public boolean isApp() {
        return app;
    }

    public boolean isVisible() {
        return visible;
    }
}
