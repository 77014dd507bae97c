// Stand-in for com.google.firebase.firestore.EventListener (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

/** Receives a snapshot, or an error, on the main looper. */
public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
