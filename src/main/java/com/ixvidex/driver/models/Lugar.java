/*
 * Holds an address and its coordinates, filled by property name from the Realtime Database; a key
 * missing from the node leaves direccion null and lat or lng at 0.0.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A place (address and coordinates), nested as desde and hasta in CuentaCorriente.
 */
@IgnoreExtraProperties
public class Lugar {

    private String direccion;
    private double lat;
    private double lng;

    /**
     * The database mapper needs this no-argument constructor to create the object.
     */
    public Lugar() {
    }

    public String getDireccion() {
        return direccion;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
