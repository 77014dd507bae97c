/*
 * Carries one report record that ties a trip id, a driver uid and name, and a vehicle id to a
 * timestamp, as a bean that Firebase Realtime Database reads and writes by property name.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ReportLocationModel {

    /**
     * The stored key names follow the getters, so getViaje_id maps to viaje_id; renaming an
     * accessor renames the key.
     */
    private String viaje_id;
    private long timestamp;
    private String chofer_uid;
    private String chofer_nombre;
    private String movil_id;

    public String getChofer_nombre() {
        return chofer_nombre;
    }

    public String getChofer_uid() {
        return chofer_uid;
    }

    public String getMovil_id() {
        return movil_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getViaje_id() {
        return viaje_id;
    }

    public void setChofer_nombre(String chofer_nombre) {
        this.chofer_nombre = chofer_nombre;
    }

    public void setChofer_uid(String chofer_uid) {
        this.chofer_uid = chofer_uid;
    }

    public void setMovil_id(String movil_id) {
        this.movil_id = movil_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setViaje_id(String viaje_id) {
        this.viaje_id = viaje_id;
    }
}
