package com.ixvidex.driver.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Notification stored under notification_topic/<taxi>, with the title and message of the push
 * that announces it. The list is ordered by timestamp.
 */
@IgnoreExtraProperties
public class Notification {

    private String title;
    private String message;
    private long timestamp;

    public Notification() {
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
