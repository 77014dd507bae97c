/*
 * Holds a single TaximeterEntity that can be read through getEntity or swapped out through
 * setEntity after construction.
 */
package com.ixvidex.driver.events;

import com.ixvidex.driver.rooms.TaximeterEntity;

public class AmountEvent {

    private TaximeterEntity entity;

    public AmountEvent(TaximeterEntity entity) {
        this.entity = entity;
    }

    public TaximeterEntity getEntity() {
        return entity;
    }

    public void setEntity(TaximeterEntity entity) {
        this.entity = entity;
    }
}
