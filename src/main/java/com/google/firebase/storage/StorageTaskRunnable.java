/*
 * Wraps a storage task in a Runnable so that an executor can call its queueInternal method later,
 * on whatever thread runs it.
 */
package com.google.firebase.storage;

final class StorageTaskRunnable implements Runnable {
    private final StorageTask storageTask;

    private StorageTaskRunnable(StorageTask storageTask) {
        this.storageTask = storageTask;
    }

    public static Runnable create(StorageTask storageTask) {
        return new StorageTaskRunnable(storageTask);
    }

    @Override
    public void run() {
        storageTask.queueInternal();
    }
}
