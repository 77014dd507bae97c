/*
 * Adapts a storage task's completion callback to TaskListenerImpl.OnRaise, letting a generic
 * listener registry notify an OnCompleteListener through the owning StorageTask.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;

final class StorageTaskCompleteRaiser implements TaskListenerImpl.OnRaise {
    private final StorageTask storageTask;

    private StorageTaskCompleteRaiser(StorageTask storageTask) {
        this.storageTask = storageTask;
    }

    public static TaskListenerImpl.OnRaise create(StorageTask storageTask) {
        return new StorageTaskCompleteRaiser(storageTask);
    }

    @Override
    public void raise(Object listener, Object taskResult) {
        // The casts rely on the registry storing OnCompleteListener instances and passing a
        // ProvideError result; anything else throws ClassCastException.
        storageTask.raiseListenerCompletion((OnCompleteListener) listener, (StorageTask.ProvideError) taskResult);
    }
}
