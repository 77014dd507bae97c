/*
 * Links a driver uid, a state object and a numeric trip id, mapped to and from Firebase Realtime
 * Database by property name with unknown keys ignored.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Modelo de un taxi.
 */

@IgnoreExtraProperties
public class TaxiModel {
    private String choferUid;
    private StateModel estado;
    /**
     * A long here, while Trip keeps viaje_id as a String.
     */
    private long viaje_id;

    public String getChoferUid() {
        return choferUid;
    }

    public StateModel getEstado() {
        return estado;
    }

    public long getViaje_id() {
        return viaje_id;
    }

    public void setChoferUid(String choferUid) {
        this.choferUid = choferUid;
    }

    public void setEstado(StateModel estado) {
        this.estado = estado;
    }

    public void setViaje_id(long viaje_id) {
        this.viaje_id = viaje_id;
    }
}
