// Stand-in for com.google.firebase.firestore.ListenerRegistration (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

/** Handle of a snapshot listener; remove() stops further events. */
public interface ListenerRegistration {
    void remove();
}
