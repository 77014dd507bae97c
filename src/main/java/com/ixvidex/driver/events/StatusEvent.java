/*
 * Carries one int status, fixed at construction and read through getStatus.
 */
package com.ixvidex.driver.events;

public class StatusEvent {

    private int mStatus;

    public StatusEvent(int pStatus) {
        this.mStatus = pStatus;
    }

    public int getStatus() {
        return mStatus;
    }
}
