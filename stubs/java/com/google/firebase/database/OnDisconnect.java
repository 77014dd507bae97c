// Stand-in for firebase-database's OnDisconnect: the write is recorded; in one process nothing disconnects.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        synchronized (ref.db) {
            ref.db.onDisconnectWrites.put(ref.path, ClassMapper.toTree(value, System.currentTimeMillis()));
        }
        return ref.db.complete(null);
    }
}
