// Stand-in for firebase-auth's FirebaseAuthInvalidUserException: no account has the email.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(@NonNull String message) {
        super(message);
    }
}
