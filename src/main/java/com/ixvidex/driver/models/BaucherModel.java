/*
 * Holds one baucher record with ids, passenger, route, distance, wait and cost-centre data, and
 * implements Serializable so the whole object can pass through Java serialization, for example
 * between Android components. Most numbers are long and all text is String; each field keeps its
 * default (0, null or false) until a setter or the six-argument constructor assigns it.
 */
package com.ixvidex.driver.models;

import java.io.Serializable;

public class BaucherModel implements Serializable {
    private long baucher_id;
    private String nombre_bauchera;
    /**
     * Nine longs in one declaration; fechaCreado and the id fields are plain numbers with no unit
     * or format enforced here.
     */
    private long monto, baucher, fechaCreado, bauchera_id, viaje_id, movil_id, documentoPasajero,kms,centroDeCosto_id;
    private String nombrePasajero, destino,origen;
    /**
     * Start and end times are free-form Strings, unlike fechaCreado, which is a long.
     */
    private String horaInicio,horaFinalizacion;
    /**
     * Stays 0 until set, and no range check stops a negative value.
     */
    private long minutosDeEspera ;
    /**
     * Defaults to false when nothing assigns it.
     */
    private boolean desviacion;

    /**
     * Lets a mapper or caller build an empty instance and fill it field by field through the
     * setters.
     */
    public BaucherModel() {
    }



    public long getBaucher() {
        return baucher;
    }

    public long getBaucher_id() {
        return baucher_id;
    }

    public long getBauchera_id() {
        return bauchera_id;
    }

    public long getCentroDeCosto_id() {
        return centroDeCosto_id;
    }

    public String getDestino() {
        return destino;
    }

    public long getDocumentoPasajero() {
        return documentoPasajero;
    }

    public long getFechaCreado() {
        return fechaCreado;
    }

    public String getHoraFinalizacion() {
        return horaFinalizacion;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public long getKms() {
        return kms;
    }

    public long getMinutosDeEspera() {
        return minutosDeEspera;
    }

    public long getMonto() {
        return monto;
    }

    public long getMovil_id() {
        return movil_id;
    }

    public String getNombrePasajero() {
        return nombrePasajero;
    }

    public String getNombre_bauchera() {
        return nombre_bauchera;
    }

    public String getOrigen() {
        return origen;
    }

    public long getViaje_id() {
        return viaje_id;
    }

    public boolean isDesviacion() {
        return desviacion;
    }

    public void setBaucher(long baucher) {
        this.baucher = baucher;
    }

    public void setBaucher_id(long baucher_id) {
        this.baucher_id = baucher_id;
    }

    public void setBauchera_id(long bauchera_id) {
        this.bauchera_id = bauchera_id;
    }

    public void setCentroDeCosto_id(long centroDeCosto_id) {
        this.centroDeCosto_id = centroDeCosto_id;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public void setDesviacion(boolean desviacion) {
        this.desviacion = desviacion;
    }

    public void setDocumentoPasajero(long documentoPasajero) {
        this.documentoPasajero = documentoPasajero;
    }

    public void setFechaCreado(long fechaCreado) {
        this.fechaCreado = fechaCreado;
    }

    public void setHoraFinalizacion(String horaFinalizacion) {
        this.horaFinalizacion = horaFinalizacion;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public void setKms(long kms) {
        this.kms = kms;
    }

    public void setMinutosDeEspera(long minutosDeEspera) {
        this.minutosDeEspera = minutosDeEspera;
    }

    public void setMonto(long monto) {
        this.monto = monto;
    }

    public void setMovil_id(long movil_id) {
        this.movil_id = movil_id;
    }

    public void setNombrePasajero(String nombrePasajero) {
        this.nombrePasajero = nombrePasajero;
    }

    public void setNombre_bauchera(String nombre_bauchera) {
        this.nombre_bauchera = nombre_bauchera;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public void setViaje_id(long viaje_id) {
        this.viaje_id = viaje_id;
    }

    /**
     * Sets only nombre_bauchera, monto, baucher, fechaCreado, bauchera_id and viaje_id;
     * baucher_id, movil_id, documentoPasajero, kms, centroDeCosto_id, minutosDeEspera, the String
     * fields and desviacion keep 0, null or false until their setters run. Example: new
     * BaucherModel("X", 500, 12, t, 3, 99) gives getMonto() 500 and getKms() 0.
     */
    public BaucherModel(String nombre_bauchera, long monto, long baucher, long fechaCreado, long bauchera_id, long viaje_id) {
        this.nombre_bauchera = nombre_bauchera;
        this.monto = monto;
        this.baucher = baucher;
        this.fechaCreado = fechaCreado;
        this.bauchera_id = bauchera_id;
        this.viaje_id = viaje_id;
    }
}
