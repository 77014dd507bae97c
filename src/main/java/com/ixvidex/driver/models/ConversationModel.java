/*
 * Maps a Firestore conversation document: display message, sender, display type and ride id as
 * Strings, a members map from String keys to Long values, a lastMessageTimestamp and a timestamp.
 * There is only the implicit no-argument constructor, so the Firestore mapper or the setters fill
 * every field.
 */
package com.ixvidex.driver.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.Map;

@IgnoreExtraProperties
public class ConversationModel {

    private String displayMessage, sender, displayType, rideId;
    /**
     * Values are Long because Firestore hands back whole numbers as 64-bit integers; the map is
     * stored and returned by reference, not copied.
     */
    private Map<String, Long> members;
    /**
     * Unlike timestamp, this Date is written exactly as the caller set it.
     */
    private Date lastMessageTimestamp;

    /**
     * If the object is written while this field is null, Firestore fills in its server time; a
     * non-null Date set through setTimestamp is written as given.
     */
    @ServerTimestamp
    private Date timestamp;

    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getDisplayType() {
        return displayType;
    }

    public Date getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public Map<String, Long> getMembers() {
        return members;
    }

    public String getRideId() {
        return rideId;
    }

    public String getSender() {
        return sender;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setLastMessageTimestamp(Date lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    public void setMembers(Map<String, Long> members) {
        this.members = members;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
