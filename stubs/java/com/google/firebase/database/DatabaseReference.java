// Stand-in for firebase-database's DatabaseReference: a location in the in-process tree of FirebaseDatabase.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /** The reference at the relative path; empty segments name the same node. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    @NonNull
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushId());
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces the data here by value (a bean, Map, List, String, number, Boolean; null deletes). */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        db.write(path, Collections.singletonMap("", value));
        return db.complete(null);
    }

    /** Writes each value at its relative path as one change; a null value deletes that child. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        db.write(path, update);
        return db.complete(null);
    }

    public void updateChildren(@NonNull Map<String, Object> update, @Nullable CompletionListener listener) {
        db.write(path, update);
        if (listener != null) {
            FirebaseDatabase.post(() -> listener.onComplete(null, this));
        }
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    @NonNull
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }
}
