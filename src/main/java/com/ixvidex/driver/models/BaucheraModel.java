/*
 * Pairs an int baucheraId with a description; it can be built empty and filled through setters, or
 * built whole through the two-argument constructor.
 */
package com.ixvidex.driver.models;

public class BaucheraModel {
    private int baucheraId;
    private String description;

    public BaucheraModel() {
    }

    public int getBaucheraId() {
        return baucheraId;
    }

    public String getDescription() {
        return description;
    }

    public void setBaucheraId(int baucheraId) {
        this.baucheraId = baucheraId;
    }

    public void setDescription(String description) {
        this.description = description;
    }



    /**
     * Sets both fields at once, so (4, "X") makes getBaucheraId() return 4 and getDescription()
     * return "X".
     */
    public BaucheraModel(int baucheraId, String description) {
        this.baucheraId = baucheraId;
        this.description = description;
    }
}
