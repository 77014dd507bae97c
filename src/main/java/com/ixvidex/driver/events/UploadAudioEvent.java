package com.ixvidex.driver.events;

/**
 * Event posted when the server asks for the audio recording of a ride.
 */
public class UploadAudioEvent {

    private final String rideId;

    public UploadAudioEvent(String rideId) {
        this.rideId = rideId;
    }
}
