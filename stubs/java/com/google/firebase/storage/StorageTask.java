// Stand-in for firebase-storage's StorageTask: a task whose work runs on a background thread and
// whose listeners are raised on the main looper through the StorageTask* helpers beside the app.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a subclass's run() once on a shared cached thread pool and records its outcome through one
 * synchronized state change that only moves forward; the four listener managers are told of each
 * change, and the continuation methods chain onto them.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class StorageTask<ResultT extends StorageTask.ProvideError> extends Task<ResultT> {
    static final int STATE_CREATED = 1;
    static final int STATE_QUEUED = 2;
    static final int STATE_IN_PROGRESS = 4;
    static final int STATE_FAILURE = 64;
    static final int STATE_SUCCESS = 128;
    static final int STATE_CANCELED = 256;
    private static final int STATES_COMPLETE = STATE_FAILURE | STATE_SUCCESS | STATE_CANCELED;
    private static final Executor WORKER = Executors.newCachedThreadPool();

    /** A snapshot that carries the task's error, null on success. */
    interface ProvideError {
        Exception getError();
    }

    volatile int state = STATE_CREATED;
    @Nullable
    volatile ResultT finalResult;

    private final TaskListenerImpl successManager = new TaskListenerImpl(this, STATE_SUCCESS,
            (listener, result) -> ((OnSuccessListener<? super ResultT>) listener).onSuccess((ResultT) result));
    private final TaskListenerImpl failureManager = new TaskListenerImpl(this, STATE_FAILURE,
            StorageTaskFailureRaiser.create(this));
    private final TaskListenerImpl completeManager = new TaskListenerImpl(this, STATES_COMPLETE,
            StorageTaskCompleteRaiser.create(this));
    private final TaskListenerImpl cancelManager = new TaskListenerImpl(this, STATE_CANCELED,
            StorageTaskCancelRaiser.create(this));

    /** The work, run on a background thread; a thrown exception fails the task. */
    abstract void run() throws Exception;

    /** The snapshot that the task ends with. */
    abstract ResultT snapState(@Nullable Exception error);

    /** Queues the work on a background thread through a StorageTaskRunnable. */
    void queue() {
        if (tryChangeState(STATE_QUEUED, null)) {
            WORKER.execute(StorageTaskRunnable.create(this));
        }
    }

    /** Runs the queued work and ends the task with its outcome, unless it was canceled first. */
    void queueInternal() {
        if (!tryChangeState(STATE_IN_PROGRESS, null)) {
            return;
        }
        Exception error = null;
        try {
            run();
        } catch (Exception e) {
            error = e;
        }
        tryChangeState(error == null ? STATE_SUCCESS : STATE_FAILURE, snapState(error));
    }

    /** Ends the task as canceled unless it has already ended. */
    public boolean cancel() {
        // Here the state becomes canceled at once while run() keeps going to its end on the worker
        // thread, and its outcome is then dropped by tryChangeState; the Firebase SDK passes
        // through a canceling state instead.
        return tryChangeState(STATE_CANCELED, snapState(new CancellationException("The operation was canceled.")));
    }

    /** Moves forward to newState, never out of an end state, and tells the listener managers. */
    private synchronized boolean tryChangeState(int newState, @Nullable ResultT result) {
        if ((state & STATES_COMPLETE) != 0 || newState <= state) {
            return false;
        }
        state = newState;
        finalResult = result;
        successManager.onInternalStateChanged();
        failureManager.onInternalStateChanged();
        cancelManager.onInternalStateChanged();
        completeManager.onInternalStateChanged();
        return true;
    }

    @Override
    public boolean isComplete() {
        return (state & STATES_COMPLETE) != 0;
    }

    @Override
    public boolean isSuccessful() {
        return state == STATE_SUCCESS;
    }

    @Override
    public boolean isCanceled() {
        return state == STATE_CANCELED;
    }

    @Nullable
    @Override
    public Exception getException() {
        ResultT result = finalResult;
        return result == null ? null : result.getError();
    }

    @NonNull
    @Override
    public ResultT getResult() {
        ResultT result = finalResult;
        if (result == null) {
            throw new IllegalStateException("The task is not yet complete.");
        }
        if (result.getError() != null) {
            throw new RuntimeExecutionException(result.getError());
        }
        return result;
    }

    @NonNull
    @Override
    public <X extends Throwable> ResultT getResult(@NonNull Class<X> exceptionType) throws X {
        Exception error = getException();
        if (exceptionType.isInstance(error)) {
            throw exceptionType.cast(error);
        }
        return getResult();
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        successManager.addListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Executor executor,
                                                     @NonNull OnSuccessListener<? super ResultT> listener) {
        return addOnSuccessListener(result -> executor.execute(() -> listener.onSuccess(result)));
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Activity activity,
                                                     @NonNull OnSuccessListener<? super ResultT> listener) {
        // The activity is ignored, so the listener stays registered after the activity stops,
        // unlike the Firebase SDK, which removes activity-scoped listeners when their activity
        // stops.
        return addOnSuccessListener(listener);
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        failureManager.addListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        return addOnFailureListener(e -> executor.execute(() -> listener.onFailure(e)));
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        // As with success listeners, the activity is ignored here, where the Firebase SDK would
        // drop the listener when the activity stops.
        return addOnFailureListener(listener);
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
        completeManager.addListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCanceledListener(@NonNull OnCanceledListener listener) {
        cancelManager.addListener(listener);
        return this;
    }

    /** The continuation's value decides the returned task; nothing there can be canceled. */
    @NonNull
    @Override
    public <R> Task<R> continueWith(@NonNull Continuation<ResultT, R> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        Continuation<ResultT, Task<R>> toTask = task -> Tasks.forResult(continuation.then(task));
        completeManager.addListener(StorageTaskContinuationListener.create(this, (Continuation) toTask, (TaskCompletionSource) source));
        return source.getTask();
    }

    /** The continuation's task decides the returned task, which is canceled along with it. */
    @NonNull
    @Override
    public <R> Task<R> continueWithTask(@NonNull Continuation<ResultT, Task<R>> continuation) {
        CancellationTokenSource cancellation = new CancellationTokenSource();
        TaskCompletionSource<R> source = new TaskCompletionSource<>(cancellation.getToken());
        completeManager.addListener(StorageTaskContinuationCompleteListener.create(
                this, (Continuation) continuation, (TaskCompletionSource) source, cancellation));
        return source.getTask();
    }

    /** Runs the continuation on success; a failure or cancellation passes to the returned task. */
    @NonNull
    @Override
    public <R> Task<R> onSuccessTask(@NonNull SuccessContinuation<ResultT, R> continuation) {
        CancellationTokenSource cancellation = new CancellationTokenSource();
        TaskCompletionSource<R> source = new TaskCompletionSource<>(cancellation.getToken());
        successManager.addListener(StorageTaskSuccessListener.create(
                (SuccessContinuation) continuation, (TaskCompletionSource) source, cancellation));
        failureManager.addListener((OnFailureListener) source::trySetException);
        cancelManager.addListener((OnCanceledListener) cancellation::cancel);
        return source.getTask();
    }

    void raiseListenerCompletion(OnCompleteListener<ResultT> listener, ResultT result) {
        listener.onComplete(this);
    }

    void raiseListenerFailure(OnFailureListener listener, ResultT result) {
        listener.onFailure(result.getError());
    }

    void raiseListenerCancellation(OnCanceledListener listener, ResultT result) {
        listener.onCanceled();
    }

    <R> void runContinuation(Continuation<ResultT, Task<R>> continuation, TaskCompletionSource<R> source,
                             Task<ResultT> task) {
        runContinuation(continuation, source, null, task);
    }

    <R> void runContinuation(Continuation<ResultT, Task<R>> continuation, TaskCompletionSource<R> source,
                             @Nullable CancellationTokenSource cancellation, Task<ResultT> task) {
        try {
            forward(continuation.then(task), source, cancellation);
        } catch (RuntimeExecutionException e) {
            source.trySetException((Exception) e.getCause());
        } catch (Exception e) {
            source.trySetException(e);
        }
    }

    static <T, R> void runSuccessListener(SuccessContinuation<T, R> continuation, TaskCompletionSource<R> source,
                                          CancellationTokenSource cancellation, T result) {
        try {
            forward(continuation.then(result), source, cancellation);
        } catch (Exception e) {
            source.trySetException(e);
        }
    }

    /** Passes the next task's outcome to source; its cancellation cancels through cancellation. */
    private static <R> void forward(Task<R> next, TaskCompletionSource<R> source,
                                    @Nullable CancellationTokenSource cancellation) {
        next.addOnSuccessListener(source::trySetResult);
        next.addOnFailureListener(source::trySetException);
        if (cancellation != null) {
            next.addOnCanceledListener(cancellation::cancel);
        }
    }
}
