package com.ixvidex.driver.events;

/**
 * Event signalling a change in connectivity; receivers re-read the connection state from prefs.
 */
public class ConnectionEvent {

    private final boolean state;

    public ConnectionEvent(boolean state) {
        this.state = state;
    }

    public boolean isState() {
        return state;
    }
}
