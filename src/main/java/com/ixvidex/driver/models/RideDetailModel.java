package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Ride detail nested in Trip: a fixed price text, the encoded route polyline and a color such as
 * "#RRGGBB". Serializable because Trip is.
 */
@IgnoreExtraProperties
public class RideDetailModel implements Serializable {

    private String price;
    private String route;
    private String color;

    public RideDetailModel() {
    }

    public String getColor() {
        return color;
    }

    public String getPrice() {
        return price;
    }

    public String getRoute() {
        return route;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
