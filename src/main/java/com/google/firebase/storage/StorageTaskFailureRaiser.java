/*
 * Adapts a storage task's failure callback to TaskListenerImpl.OnRaise, so a generic listener
 * registry can notify an OnFailureListener through the owning StorageTask.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;

final class StorageTaskFailureRaiser implements TaskListenerImpl.OnRaise {
    private final StorageTask storageTask;

    private StorageTaskFailureRaiser(StorageTask task) {
        storageTask = task;
    }

    public static TaskListenerImpl.OnRaise create(StorageTask storageTask) {
        return new StorageTaskFailureRaiser(storageTask);
    }

    @Override
    public void raise(Object listener, Object taskResult) {
        // The casts expect an OnFailureListener and a ProvideError result; any other pairing
        // throws ClassCastException.
        storageTask.raiseListenerFailure((OnFailureListener) listener, (StorageTask.ProvideError) taskResult);
    }
}
