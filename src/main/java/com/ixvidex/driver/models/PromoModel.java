/*
 * Holds one promotion read through Firebase Realtime Database: four properties mapped by getter
 * and setter name, filled through the implicit no-argument constructor, with any extra stored keys
 * ignored.
 */
package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class PromoModel {
    private String image;
    private String message;
    /**
     * A long, so only whole percentages are held.
     */
    private long percentage;
    private String terms;

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public long getPercentage() {
        return percentage;
    }

    public String getTerms() {
        return terms;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPercentage(long percentage) {
        this.percentage = percentage;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
