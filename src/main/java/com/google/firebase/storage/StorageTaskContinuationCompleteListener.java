/*
 * Connects completion of a watched task to a task-returning continuation. When the Tasks API
 * reports completion, the captured continuation, completion source and cancellation source go back
 * to the owning StorageTask, which does the actual work in runContinuation. The listener holds no
 * logic of its own, only references fixed at creation, so one instance serves exactly one
 * continuation.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Runs a task-returning continuation, honoring the cancellation source, once the storage task completes. */
final class StorageTaskContinuationCompleteListener implements OnCompleteListener<StorageTask.ProvideError> {
    private final Continuation<StorageTask.ProvideError, Task<StorageTask.ProvideError>> continuation;
    private final TaskCompletionSource<StorageTask.ProvideError> completionSource;
    /**
     * Only forwarded, never read here; it is what separates this listener from
     * StorageTaskContinuationListener, which has no cancellation source.
     */
    private final CancellationTokenSource cancellationSource;
    private final StorageTask storageTask;

    private StorageTaskContinuationCompleteListener(
            StorageTask storageTask,
            Continuation<StorageTask.ProvideError, Task<StorageTask.ProvideError>> continuation,
            TaskCompletionSource<StorageTask.ProvideError> completionSource,
            CancellationTokenSource cancellationSource) {
        this.storageTask = storageTask;
        this.continuation = continuation;
        this.completionSource = completionSource;
        this.cancellationSource = cancellationSource;
    }

    /**
     * The factory returns the interface type, so callers depend only on OnCompleteListener and
     * never on this class.
     */
    public static OnCompleteListener<StorageTask.ProvideError> create(
            StorageTask storageTask,
            Continuation<StorageTask.ProvideError, Task<StorageTask.ProvideError>> continuation,
            TaskCompletionSource<StorageTask.ProvideError> completionSource,
            CancellationTokenSource cancellationSource) {
        return new StorageTaskContinuationCompleteListener(
                storageTask, continuation, completionSource, cancellationSource);
    }

    @Override
    public void onComplete(Task<StorageTask.ProvideError> task) {
        // Both the completed task from the callback and the captured state are passed on, and the
        // four-argument overload is chosen so that cancellationSource reaches the continuation
        // logic.
        storageTask.runContinuation(continuation, completionSource, cancellationSource, task);
    }
}
