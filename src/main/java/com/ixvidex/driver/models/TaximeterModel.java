/*
 * Holds one taximeter reading, built either empty and filled through setters or in one step from a
 * JSON object in which each of eleven keys is required. Text fields stay strings, including price,
 * while the distance, time, speed, tariff and wait values are ints.
 */
package com.ixvidex.driver.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TaximeterModel {

    private String state;
    private String price;
    private String extras;
    private String serial;
    private int kms;
    private int meters;
    private int hours;
    private int minutes;
    private int maxSpeed;
    private int tariff;
    private int waitTime;

    /**
     * Leaves every string null and every int 0 until the setters are called.
     */
    public TaximeterModel() {
    }

    public String getExtras() {
        return extras;
    }

    public int getHours() {
        return hours;
    }

    public int getKms() {
        return kms;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getMeters() {
        return meters;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getPrice() {
        return price;
    }

    public String getSerial() {
        return serial;
    }

    public String getState() {
        return state;
    }

    public int getTariff() {
        return tariff;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setKms(int kms) {
        this.kms = kms;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMeters(int meters) {
        this.meters = meters;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTariff(int tariff) {
        this.tariff = tariff;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * Throws JSONException as soon as one key is absent or cannot be converted, so a partly filled
     * object is never returned.
     */
    public TaximeterModel(JSONObject jsonObject) throws JSONException {
        this.state = jsonObject.getString("state");
        // getString also accepts a number and returns its text, so a price sent as 12.5 is held as
        // "12.5".
        this.price = jsonObject.getString("price");
        this.extras = jsonObject.getString("extras");
        this.serial = jsonObject.getString("serial");
        // This key is uppercase "KM" while every other key is lowercase, and lookups are
        // case-sensitive.
        this.kms = jsonObject.getInt("KM");
        this.meters = jsonObject.getInt("meters");
        // getInt also takes a numeric string and drops any fraction, so "3.9" becomes 3.
        this.hours = jsonObject.getInt("hours");
        this.minutes = jsonObject.getInt("minutes");
        this.maxSpeed = jsonObject.getInt("max_speed");
        this.tariff = jsonObject.getInt("tariff");
        this.waitTime = jsonObject.getInt("wait_time");
    }
}
