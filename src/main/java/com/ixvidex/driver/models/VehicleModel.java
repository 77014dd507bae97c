/*
 * Holds one vehicle record read from Firebase Realtime Database: assignment and enabled flags,
 * driver uid and name, licencia, marcaModelo, patente, a nested state object and a tag map.
 * Properties map by getter and setter name, and unknown stored keys are ignored.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Map;

@IgnoreExtraProperties
public class VehicleModel {

    /**
     * A boxed Boolean, so it is null when the key is absent. Unboxing a null into a boolean throws
     * NullPointerException, so test for null first.
     */
    private Boolean choferAsignado;
    private String choferNombre;
    private String choferUid;
    private EstadoModel estado;
    /**
     * Same null rule as choferAsignado.
     */
    private Boolean habilitado;
    private String licencia;
    private String marcaModelo;
    private String patente;
    /**
     * Null when no tags are stored; the values must be strings to map.
     */
    private Map<String, String> tags;

    public Boolean getChoferAsignado() {
        return choferAsignado;
    }

    public String getChoferNombre() {
        return choferNombre;
    }

    public String getChoferUid() {
        return choferUid;
    }

    public EstadoModel getEstado() {
        return estado;
    }

    public Boolean getHabilitado() {
        return habilitado;
    }

    public String getLicencia() {
        return licencia;
    }

    public String getMarcaModelo() {
        return marcaModelo;
    }

    public String getPatente() {
        return patente;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setChoferAsignado(Boolean choferAsignado) {
        this.choferAsignado = choferAsignado;
    }

    public void setChoferNombre(String choferNombre) {
        this.choferNombre = choferNombre;
    }

    public void setChoferUid(String choferUid) {
        this.choferUid = choferUid;
    }

    public void setEstado(EstadoModel estado) {
        this.estado = estado;
    }

    public void setHabilitado(Boolean habilitado) {
        this.habilitado = habilitado;
    }

    public void setLicencia(String licencia) {
        this.licencia = licencia;
    }

    public void setMarcaModelo(String marcaModelo) {
        this.marcaModelo = marcaModelo;
    }

    public void setPatente(String patente) {
        this.patente = patente;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }
}
