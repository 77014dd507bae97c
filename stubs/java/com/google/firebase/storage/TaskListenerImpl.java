// Stand-in for firebase-storage's TaskListenerImpl: one kind of listener of a StorageTask, raised on
// the main looper when the task reaches one of the manager's target states.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class TaskListenerImpl {

    /** Calls one listener with the task's final snapshot. */
    interface OnRaise {
        void raise(Object listener, Object taskResult);
    }

    private final List<Object> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StorageTask<?> task;
    private final int targetStates;
    private final OnRaise onRaise;

    TaskListenerImpl(StorageTask<?> task, int targetStates, OnRaise onRaise) {
        this.task = task;
        this.targetStates = targetStates;
        this.onRaise = onRaise;
    }

    /** Keeps the listener; it is raised at once if the task is already in a target state. */
    void addListener(Object listener) {
        synchronized (task) {
            listeners.add(listener);
            if ((task.state & targetStates) != 0) {
                raise(listener);
            }
        }
    }

    /** Called by the task, under its lock, after each change of its state. */
    void onInternalStateChanged() {
        if ((task.state & targetStates) != 0) {
            for (Object listener : listeners) {
                raise(listener);
            }
        }
    }

    private void raise(Object listener) {
        Object snapshot = task.finalResult;
        mainHandler.post(() -> onRaise.raise(listener, snapshot));
    }
}
