package com.ixvidex.driver.events;

/**
 * Event carrying a received message text and the name of its sender.
 */
public class MessageEvent {

    private final String message;
    private final String sender;

    public MessageEvent(String message, String sender) {
        this.message = message;
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }
}
