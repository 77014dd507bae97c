/*
 * Adapts a storage task's cancellation callback to the generic TaskListenerImpl.OnRaise shape, so
 * a listener registry can notify an OnCanceledListener through the StorageTask that owns it.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCanceledListener;

final class StorageTaskCancelRaiser implements TaskListenerImpl.OnRaise {
    private final StorageTask storageTask;

    private StorageTaskCancelRaiser(StorageTask task) {
        storageTask = task;
    }

    public static TaskListenerImpl.OnRaise create(StorageTask storageTask) {
        return new StorageTaskCancelRaiser(storageTask);
    }

    @Override
    public void raise(Object listener, Object taskResult) {
        // Both casts assume the registry paired an OnCanceledListener with a ProvideError result;
        // a mismatch throws ClassCastException here.
        storageTask.raiseListenerCancellation((OnCanceledListener) listener, (StorageTask.ProvideError) taskResult);
    }
}
