// Stand-in for firebase-auth's GetTokenResult: the ID token that FirebaseUser.getIdToken gives.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    @Nullable
    public String getToken() {
        return token;
    }
}
