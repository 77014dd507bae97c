// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashMap;
import java.util.Map;

/** A document by its path in the in-process store. */
public class DocumentReference {

    private final FirebaseFirestore mDb;
    private final String mPath;

    DocumentReference(FirebaseFirestore db, String path) {
        mDb = db;
        mPath = path;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(mDb, mPath + "/" + collectionPath);
    }

    /** Reads the document; the task completes on the main looper. */
    @NonNull
    public Task<DocumentSnapshot> get() {
        final TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        FirebaseFirestore.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(mDb.snapshot(mPath));
            }
        });
        return source.getTask();
    }

    /**
     * Sets fields (dotted paths reach into nested maps) of the existing document; fails with
     * NOT_FOUND when the document does not exist.
     */
    @NonNull
    public Task<Void> update(@NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        Map<String, Object> changes = new LinkedHashMap<>();
        changes.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            changes.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        final boolean done = mDb.update(mPath, changes);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseFirestore.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    source.setResult(null);
                } else {
                    source.setException(new FirebaseFirestoreException("No document to update: " + mPath,
                            FirebaseFirestoreException.Code.NOT_FOUND));
                }
            }
        });
        return source.getTask();
    }

    /** Writes the document with the fields of data (a map); the task completes on the main looper. */
    @NonNull
    public Task<Void> set(@NonNull Object data) {
        mDb.set(mPath, (Map<String, Object>) data);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseFirestore.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** Fires on the main looper now and after each write to this document, until removed. */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<DocumentSnapshot> listener) {
        return mDb.listen(mPath, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(mDb.snapshot(mPath), null);
            }
        });
    }
}
