// Stand-in for firebase-auth's FirebaseAuthInvalidCredentialsException: the password is wrong.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(@NonNull String message) {
        super(message);
    }
}
