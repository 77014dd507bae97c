/*
 * Holds one trip, either as received from Firebase Realtime Database or as rebuilt from a history
 * record. It has an address with coordinates, a destination address with its own coordinates and
 * comment, passenger name, telephone and token, a state with several flags, and a nested ride
 * detail. It is Serializable, so a whole Trip can be passed wherever Java serialization is used,
 * and the empty constructor serves the database mapper.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class Trip implements Serializable {

    private boolean aceptado;
    private boolean allowedToOccupy;
    /**
     * canal_id and viaje_id keep their underscores because the database key is derived from the
     * getter name.
     */
    private int canal_id;
    private boolean chatEnable;
    private String comentarios;
    private boolean conductorFemenino;
    private int descuento;
    private String destinationAddress;
    private String destinationComment;
    private double destinationLat;
    private double destinationLng;
    private String direccion;
    /**
     * An int state; the history constructor forces it to 5 whatever the record's status was.
     */
    private int estado;
    /**
     * Copied unchanged from HistoryModel.getTime in the history constructor.
     */
    private long creado;
    /**
     * lat and lng stay 0.0 when the stored trip has no such keys, and so do destinationLat and
     * destinationLng.
     */
    private double lat;
    private double lng;
    private String nombre;
    /**
     * Java serialization of a Trip also serializes this object when it is set, so RideDetailModel
     * must be Serializable for that to succeed.
     */
    private RideDetailModel ride_detail;
    private String telephone;
    private String token;
    private String uid;
    private String viaje_id;
    /**
     * Held as a String, so no numeric parsing happens here.
     */
    private String precio_aprox;

    /**
     * The database mapper needs this empty constructor to build an instance before it applies the
     * setters.
     */
    public Trip() {
    }

    public int getCanal_id() {
        return canal_id;
    }

    public String getComentarios() {
        return comentarios;
    }

    public long getCreado() {
        return creado;
    }

    public int getDescuento() {
        return descuento;
    }

    public String getDestinationAddress() { return destinationAddress; }

    public String getDestinationComment() { return destinationComment; }

    public double getDestinationLat() { return destinationLat; }

    public double getDestinationLng() { return destinationLng; }

    public String getDireccion() {
        return direccion;
    }

    public int getEstado() {
        return estado;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecio_aprox() {
        return precio_aprox;
    }

    public RideDetailModel getRide_detail() {
        return ride_detail;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getViaje_id() {
        return viaje_id;
    }

    public boolean isAceptado() {
        return aceptado;
    }

    public boolean isAllowedToOccupy() {
        return allowedToOccupy;
    }

    public boolean isChatEnable() {
        return chatEnable;
    }

    public boolean isConductorFemenino() {
        return conductorFemenino;
    }

    public void setAceptado(boolean aceptado) {
        this.aceptado = aceptado;
    }

    public void setAllowedToOccupy(boolean allowedToOccupy) {
        this.allowedToOccupy = allowedToOccupy;
    }

    public void setCanal_id(int canal_id) {
        this.canal_id = canal_id;
    }

    public void setChatEnable(boolean chatEnable) {
        this.chatEnable = chatEnable;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public void setConductorFemenino(boolean conductorFemenino) {
        this.conductorFemenino = conductorFemenino;
    }

    public void setCreado(long creado) {
        this.creado = creado;
    }

    public void setDescuento(int descuento) { this.descuento = descuento; }

    public void setDestinationAddress(String destinationAddress) { this.destinationAddress = destinationAddress; }

    public void setDestinationComment(String destinationComment) { this.destinationComment = destinationComment; }

    public void setDestinationLat(double destinationLat) { this.destinationLat = destinationLat; }

    public void setDestinationLng(double destinationLng) { this.destinationLng = destinationLng; }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPrecio_aprox(String precio_aprox) { this.precio_aprox = precio_aprox; }

    public void setRide_detail(RideDetailModel ride_detail) { this.ride_detail = ride_detail; }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setViaje_id(String viaje_id) {
        this.viaje_id = viaje_id;
    }

    /**
     * Construye un viaje a partir de un registro del historial.
     */
    public Trip(HistoryModel viaje) {
        // Only name, dir and time are copied. lat, lng and the destination coordinates stay 0.0,
        // the booleans stay false, and the other references, viaje_id among them, stay null.
        this.nombre = viaje.getName();
        this.direccion = viaje.getDir();
        // A fixed value of 5, independent of the record's own status field.
        this.estado = 5;
        this.creado = viaje.getTime();
        // When app is 1, uid becomes the literal text "uid"; for any other app value, uid stays
        // null.
        if (viaje.getApp() == 1) {
            this.uid = "uid";
        }
    }
}
