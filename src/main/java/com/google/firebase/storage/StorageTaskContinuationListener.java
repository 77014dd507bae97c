/*
 * Connects completion of a watched task to a task-returning continuation without any cancellation
 * source. On completion, the captured continuation and completion source go back to the owning
 * StorageTask, whose runContinuation does all the work.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Runs a continuation once the storage task completes. */
final class StorageTaskContinuationListener implements OnCompleteListener<StorageTask.ProvideError> {
    private final StorageTask storageTask;
    private final Continuation<StorageTask.ProvideError, Task<StorageTask.ProvideError>> continuation;
    /**
     * Held only to be forwarded; this class never reads or completes it itself.
     */
    private final TaskCompletionSource<StorageTask.ProvideError> completionSource;

    private StorageTaskContinuationListener(
            StorageTask storageTask,
            Continuation<StorageTask.ProvideError, Task<StorageTask.ProvideError>> continuation,
            TaskCompletionSource<StorageTask.ProvideError> completionSource) {
        this.storageTask = storageTask;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    public static OnCompleteListener<StorageTask.ProvideError> create(
            StorageTask storageTask,
            Continuation<StorageTask.ProvideError, Task<StorageTask.ProvideError>> continuation,
            TaskCompletionSource<StorageTask.ProvideError> completionSource) {
        return new StorageTaskContinuationListener(storageTask, continuation, completionSource);
    }

    @Override
    public void onComplete(Task<StorageTask.ProvideError> task) {
        // The three-argument overload is used, so no cancellation token takes part, unlike
        // StorageTaskContinuationCompleteListener.
        storageTask.runContinuation(continuation, completionSource, task);
    }
}
