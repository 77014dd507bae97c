// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

/** A failed Firestore operation with its status code. */
public class FirebaseFirestoreException extends FirebaseException {

    /** The codes that the in-process store reports. */
    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(@NonNull String detailMessage, @NonNull Code code) {
        super(detailMessage);
        this.code = code;
    }

    @NonNull
    public Code getCode() {
        return code;
    }
}
