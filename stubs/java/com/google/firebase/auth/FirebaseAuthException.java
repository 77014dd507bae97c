// Stand-in for firebase-auth's FirebaseAuthException: the base of the sign-in failures.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(@NonNull String message) {
        super(message);
    }
}
