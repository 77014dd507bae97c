/*
 * Holds a device's instance id and model as Strings for Firebase Realtime Database mapping, with a
 * toString that joins both for display or logging.
 */
package com.ixvidex.driver.models;

import androidx.annotation.NonNull;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class DeviceModel {
    private String instanceId;
    private String instanceModel;

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceModel() {
        return instanceModel;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setInstanceModel(String instanceModel) {
        this.instanceModel = instanceModel;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds text such as "Instance ID: abc Model: X1"; a null field prints as the word null
        // instead of throwing.
        return String.format("Instance ID: %s Model: %s", instanceId, instanceModel);
    }
}
