package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Panic alert pushed under antipanico: ChatOperator's driver keys, snake_case like
 * ReportLocationModel's, with the last position stored in preferences and the time.
 */
@IgnoreExtraProperties
public class AlertOperator extends ChatOperator {

    private final double lat;
    private final double lng;
    private final long timestamp;

    public AlertOperator(String chofer_nombre, String chofer_uid, String movil_id, String token,
                         double lat, double lng, long timestamp) {
        super(chofer_nombre, chofer_uid, movil_id, token);
        this.lat = lat;
        this.lng = lng;
        this.timestamp = timestamp;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
