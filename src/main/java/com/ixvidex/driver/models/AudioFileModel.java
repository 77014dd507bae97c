/*
 * Carries metadata for one audio file: the ride, user and vehicle ids, the file's name and URI as
 * strings, and a long timestamp. There is only the implicit no-argument constructor, so every
 * value comes through the setters.
 */
package com.ixvidex.driver.models;

public class AudioFileModel {

    private String rideId;
    private String userId;
    private String audioFileName;
    /**
     * Kept as a String, not a parsed URI, so nothing checks its format when it is set.
     */
    private String audioFileUri;
    private String vehicleId;
    /**
     * A raw long with no unit fixed here; it stays 0 until setTimestamp is called.
     */
    private long timestamp;

    public String getAudioFileName() {
        return audioFileName;
    }

    public String getAudioFileUri() {
        return audioFileUri;
    }

    public String getRideId() {
        return rideId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    public void setAudioFileUri(String audioFileUri) {
        this.audioFileUri = audioFileUri;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

}
