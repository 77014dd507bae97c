package com.ixvidex.driver.events;

/**
 * Push-to-talk event: true when the talk button is pressed, false when it is released.
 */
public class ZelloEvent {

    private final boolean pressed;

    public ZelloEvent(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }
}
