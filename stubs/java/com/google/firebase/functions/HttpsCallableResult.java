// Stand-in for firebase-functions' HttpsCallableResult: the decoded value that a callable returned.
package com.google.firebase.functions;

import androidx.annotation.Nullable;

public class HttpsCallableResult {
    @Nullable
    private final Object data;

    HttpsCallableResult(@Nullable Object data) {
        this.data = data;
    }

    /** A Map, List, String, Number or Boolean, or null. */
    @Nullable
    public Object getData() {
        return data;
    }
}
