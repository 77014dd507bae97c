// Stand-in for firebase-auth's FirebaseUser: an account's profile and an opaque ID token of its own.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseUser {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String uid;
    private final String email;
    @Nullable
    private final String displayName;
    @Nullable
    private final String photoUrl;
    private volatile String idToken = newToken();

    FirebaseUser(String uid, String email, @Nullable String displayName, @Nullable String photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /** The user's ID token; forceRefresh mints a new one. */
    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh) {
            idToken = newToken();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    /**
     * Tokens are 32 random bytes in unpadded base64url rather than a signed JWT from the SDK, so
     * they cannot be decoded or verified.
     */
    private static String newToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
