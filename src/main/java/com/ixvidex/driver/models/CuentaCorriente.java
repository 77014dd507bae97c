/*
 * Maps a Firebase Realtime Database record: Strings nombre, obs, dni and baucher_nombre, six int
 * codes and counts, two longs, two Lugar values desde and hasta, a double importe and two
 * booleans. With only the empty constructor, the mapper or the setters fill each field, and keys
 * not matched here are ignored.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CuentaCorriente {

    /**
     * dni is a String, so its text is kept as given, leading zeros and separators included.
     */
    private String nombre, obs, dni, baucher_nombre;
    /**
     * These six ints default to 0 when their key is missing from the record.
     */
    private int tipo, baucher, empresa, centro, espera, kms;
    /**
     * Kept as long, wider than the int fields above; nothing here fixes a unit or format for
     * fecha.
     */
    private long fecha, comprobante;
    /**
     * Nested objects mapped through their own getters and setters; each stays null when its key is
     * absent.
     */
    private Lugar desde, hasta;
    /**
     * A double, so amounts like 150.75 keep their fraction, with binary rounding: 0.1 + 0.2 does
     * not equal 0.3 exactly.
     */
    private double importe;
    /**
     * Both default to false when the record lacks them.
     */
    private boolean completo, kms_tiempo;

    public CuentaCorriente() {
    }

    public int getBaucher() {
        return baucher;
    }

    public String getBaucher_nombre() {
        return baucher_nombre;
    }

    public int getCentro() {
        return centro;
    }

    public long getComprobante() {
        return comprobante;
    }

    public Lugar getDesde() {
        return desde;
    }

    public String getDni() {
        return dni;
    }

    public int getEmpresa() {
        return empresa;
    }

    public int getEspera() {
        return espera;
    }

    public long getFecha() {
        return fecha;
    }

    public Lugar getHasta() {
        return hasta;
    }

    public double getImporte() {
        return importe;
    }

    public int getKms() {
        return kms;
    }

    public String getNombre() {
        return nombre;
    }

    public String getObs() {
        return obs;
    }

    public int getTipo() {
        return tipo;
    }

    public boolean isCompleto() {
        return completo;
    }

    public boolean isKms_tiempo() {
        return kms_tiempo;
    }

    public void setBaucher(int baucher) {
        this.baucher = baucher;
    }

    public void setBaucher_nombre(String baucher_nombre) {
        this.baucher_nombre = baucher_nombre;
    }

    public void setCentro(int centro) {
        this.centro = centro;
    }

    public void setCompleto(boolean completo) {
        this.completo = completo;
    }

    public void setComprobante(long comprobante) {
        this.comprobante = comprobante;
    }

    public void setDesde(Lugar desde) {
        this.desde = desde;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public void setEspera(int espera) {
        this.espera = espera;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public void setHasta(Lugar hasta) {
        this.hasta = hasta;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setKms(int kms) {
        this.kms = kms;
    }

    public void setKms_tiempo(boolean kms_tiempo) {
        this.kms_tiempo = kms_tiempo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
