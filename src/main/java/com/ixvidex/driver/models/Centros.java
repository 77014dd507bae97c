/*
 * Holds an int id, an int eid and a description, filled later through setters after the empty
 * constructor or given at once to the three-argument constructor.
 */
package com.ixvidex.driver.models;

public class Centros {

    private int id, eid;
    private String description;

    public Centros() {
    }

    public String getDescription() {
        return description;
    }

    public int getEid() {
        return eid;
    }

    public int getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes its arguments as id, description, eid, not in field declaration order, so callers must
     * pass eid last.
     */
    public Centros(int id, String description, int eid) {
        this.id = id;
        this.description = description;
        this.eid = eid;
    }
}
