package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Panic alert pushed under antipanico. The keys are snake_case like ReportLocationModel's, and the
 * position is the last one stored in preferences.
 */
@IgnoreExtraProperties
public class AlertOperator {

    private String chofer_nombre;
    private String chofer_uid;
    private String movil_id;
    private String token;
    private double lat;
    private double lng;
    private long timestamp;

    public AlertOperator() {
    }

    public String getChofer_nombre() {
        return chofer_nombre;
    }

    public String getChofer_uid() {
        return chofer_uid;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getMovil_id() {
        return movil_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setChofer_nombre(String chofer_nombre) {
        this.chofer_nombre = chofer_nombre;
    }

    public void setChofer_uid(String chofer_uid) {
        this.chofer_uid = chofer_uid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMovil_id(String movil_id) {
        this.movil_id = movil_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AlertOperator(String chofer_nombre, String chofer_uid, String movil_id, String token,
                         double lat, double lng, long timestamp) {
        this.chofer_nombre = chofer_nombre;
        this.chofer_uid = chofer_uid;
        this.movil_id = movil_id;
        this.token = token;
        this.lat = lat;
        this.lng = lng;
        this.timestamp = timestamp;
    }
}
