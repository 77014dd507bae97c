package com.ixvidex.driver.events;

/**
 * Event asking the screens to redraw the notification badge; only a true value does so.
 */
public class EventBadge {

    private final boolean update;

    public EventBadge(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
