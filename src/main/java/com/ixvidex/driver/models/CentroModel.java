/*
 * Pairs an int centroId with a description String, built empty for filling through setters or
 * whole through the two-argument constructor.
 */
package com.ixvidex.driver.models;

public class CentroModel {

    /**
     * Stays 0 when the empty constructor is used and setCentroId is never called.
     */
    private int centroId;
    private String description;

    public CentroModel() {
    }

    public int getCentroId() {
        return centroId;
    }

    public String getDescription() {
        return description;
    }

    public void setCentroId(int centroId) {
        this.centroId = centroId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CentroModel(int centroId, String description) {
        this.centroId = centroId;
        this.description = description;
    }
}
