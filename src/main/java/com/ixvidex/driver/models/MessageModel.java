package com.ixvidex.driver.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * Message document of tenants/<tenant>/conversations/<id>/messages. The type ("text", "image",
 * "audio" or "location") says which part holds the content. The status counts up to 3, read.
 * conversationId is not stored in the document: MessageAdapter sets it after mapping.
 */
@IgnoreExtraProperties
public class MessageModel {

    private String type;
    private String sender;
    private String text;
    private Image image;
    private Audio audio;
    private Location location;
    private long status;
    private String conversationId;

    /**
     * Null until the server has written it, which marks a message still pending.
     */
    @ServerTimestamp
    private Date timestamp;

    public MessageModel() {
    }

    public Audio getAudio() {
        return audio;
    }

    public String getConversationId() {
        return conversationId;
    }

    public Image getImage() {
        return image;
    }

    public Location getLocation() {
        return location;
    }

    public String getSender() {
        return sender;
    }

    public long getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Image part: the address the picture is loaded from.
     */
    public static class Image {

        private String url;

        public Image() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Audio part: the file name of the voice note under conversations/<id>/ in Storage.
     */
    public static class Audio {

        private String name;

        public Audio() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Location part: the shared point.
     */
    public static class Location {

        private double latitude;
        private double longitude;

        public Location() {
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
