/*
 * Passes a successful result on to a success continuation together with the completion and
 * cancellation sources captured at creation. Unlike the other listeners here, it keeps no
 * StorageTask instance, because the work is done by a static StorageTask method.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Hands a successful result to a success continuation. */
final class StorageTaskSuccessListener implements OnSuccessListener<StorageTask.ProvideError> {

    private final SuccessContinuation<StorageTask.ProvideError, StorageTask.ProvideError> continuation;
    private final TaskCompletionSource<StorageTask.ProvideError> completionSource;
    /**
     * Forwarded untouched with each result; this class never cancels or inspects it.
     */
    private final CancellationTokenSource cancellationSource;

    private StorageTaskSuccessListener(
            SuccessContinuation<StorageTask.ProvideError, StorageTask.ProvideError> continuation,
            TaskCompletionSource<StorageTask.ProvideError> completionSource,
            CancellationTokenSource cancellationSource) {
        this.continuation = continuation;
        this.completionSource = completionSource;
        this.cancellationSource = cancellationSource;
    }

    /**
     * The factory exposes only OnSuccessListener, so the concrete class stays private to this
     * package.
     */
    public static OnSuccessListener<StorageTask.ProvideError> create(
            SuccessContinuation<StorageTask.ProvideError, StorageTask.ProvideError> continuation,
            TaskCompletionSource<StorageTask.ProvideError> completionSource,
            CancellationTokenSource cancellationSource) {
        return new StorageTaskSuccessListener(continuation, completionSource, cancellationSource);
    }

    @Override
    public void onSuccess(StorageTask.ProvideError taskResult) {
        // The static runSuccessListener receives the continuation, both sources and the result.
        // The Tasks API calls onSuccess only on success, so failure and cancellation never reach
        // this path.
        StorageTask.runSuccessListener(continuation, completionSource, cancellationSource, taskResult);
    }
}
