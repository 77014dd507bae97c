/*
 * Holds one mutable boolean flag; MapsFragment recenters or reframes the map only when it arrives
 * as true.
 */
package com.ixvidex.driver.events;

public class CenterMapEvent {

    private boolean isCenter;

    public CenterMapEvent(boolean isCenter) {
        this.isCenter = isCenter;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }

}
