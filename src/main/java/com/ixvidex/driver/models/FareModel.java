/*
 * Turns a loosely typed key/value map into fixed fare parameters once, when the object is built,
 * and afterwards only exposes them through getters, so every value is settled at construction.
 * Amounts are parsed from the string form of whatever the map holds, counts are unboxed straight
 * from the map, and any absent key becomes zero.
 */
package com.ixvidex.driver.models;

import androidx.annotation.NonNull;

import java.util.Map;

public class FareModel {

    private double initialAmount;
    private int initialDistance;
    private int distanceUnit;
    private double distanceUnitPrice;
    private int waitTimeUnit;
    private double waitTimeUnitPrice;
    private int discountRate;

    /**
     * Each key is looked up twice, once for the null test and once for the value; a missing key or
     * a null value yields 0 or 0.0.
     */
    public FareModel(Map<String, Object> fareMap) {
        // Parsing the toString form accepts either a numeric object or a numeric string, so 12.5
        // and "12.5" both give 12.5; a non-numeric string throws NumberFormatException.
        initialAmount = Double.parseDouble(fareMap.get("initial_amount") != null ?
                fareMap.get("initial_amount").toString() : "0");
        // The cast unboxes the map value, so a value that is present must be an Integer.
        initialDistance = (int) (fareMap.get("initial_distance") != null ?
                fareMap.get("initial_distance") : 0);
        distanceUnit = (int) (fareMap.get("distance_unit") != null ?
                fareMap.get("distance_unit") : 0);
        distanceUnitPrice = Double.parseDouble((fareMap.get("distance_unit_price") != null ?
                fareMap.get("distance_unit_price").toString() : "0"));
        waitTimeUnit = (int) (fareMap.get("wait_time_unit") != null ?
                fareMap.get("wait_time_unit") : 0);
        waitTimeUnitPrice = Double.parseDouble((fareMap.get("wait_time_unit_price") != null ?
                fareMap.get("wait_time_unit_price").toString() : "0"));
        discountRate = (int) (fareMap.get("discount_rate") != null ?
                fareMap.get("discount_rate") : 0);
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public double getDistanceUnitPrice() {
        return distanceUnitPrice;
    }

    public double getInitialAmount() {
        return initialAmount;
    }

    public int getInitialDistance() {
        return initialDistance;
    }

    public int getWaitTimeUnit() {
        return waitTimeUnit;
    }

    public double getWaitTimeUnitPrice() {
        return waitTimeUnitPrice;
    }

    @NonNull
    @Override
    public String toString() {
        // discountRate is printed under the label discountPercentage.
        return String.format("initialAmount: %s initialDistance: %s distanceUnit: %s distanceUnitPrice: %s " +
                        "waitTimeUnit: %s waitTimeUnitPrice: %s discountPercentage: %s", initialAmount, initialDistance,
                distanceUnit, distanceUnitPrice, waitTimeUnit, waitTimeUnitPrice, discountRate);
    }
}
