/*
 * Holds one amount record for Firebase Realtime Database mapping. The implicit no-argument
 * constructor and the getters and setters let the database fill and write it by property name, and
 * @IgnoreExtraProperties makes the mapper skip unknown stored keys rather than report them.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Importe {
    private long comprobante;
    private long fecha;
    private double importe;
    private int tipo;

    public long getComprobante() {
        return comprobante;
    }

    public long getFecha() {
        return fecha;
    }

    public double getImporte() {
        return importe;
    }

    public int getTipo() {
        return tipo;
    }

    public void setComprobante(long comprobante) {
        this.comprobante = comprobante;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
