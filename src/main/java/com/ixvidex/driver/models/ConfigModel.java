/*
 * Maps a Cloud Firestore document with two boolean switches, check_device and
 * check_rider_location, and an int meters_to_occupy; other document fields are ignored, and with
 * only the implicit no-argument constructor every value comes from the mapper or the setters.
 */
package com.ixvidex.driver.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ConfigModel {
    private boolean check_device;
    private boolean check_rider_location;
    /**
     * A field missing from the document leaves this at 0 and the booleans at false.
     */
    private int meters_to_occupy;

    public int getMeters_to_occupy() {
        return meters_to_occupy;
    }

    public boolean isCheck_device() {
        return check_device;
    }

    public boolean isCheck_rider_location() {
        return check_rider_location;
    }


    public void setCheck_device(boolean check_device) {
        this.check_device = check_device;
    }

    public void setCheck_rider_location(boolean check_rider_location) {
        this.check_rider_location = check_rider_location;
    }

    public void setMeters_to_occupy(int meters_to_occupy) {
        this.meters_to_occupy = meters_to_occupy;
    }

    @Override
    public String toString() {
        // Prints all three values for logging, e.g. ConfigModel{check_device=true,
        // check_rider_location=false, meters_to_occupy=50}.
        return "ConfigModel{" +
                "check_device=" + check_device +
                ", check_rider_location=" + check_rider_location +
                ", meters_to_occupy=" + meters_to_occupy +
                '}';
    }
}
