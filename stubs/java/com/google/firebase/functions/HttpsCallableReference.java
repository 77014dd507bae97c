// Stand-in for firebase-functions' HttpsCallableReference: one callable and its timeout.
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

public class HttpsCallableReference {
    private final FirebaseFunctions functions;
    private final String name;
    private final long timeout;
    private final TimeUnit unit;

    HttpsCallableReference(FirebaseFunctions functions, String name, long timeout, TimeUnit unit) {
        this.functions = functions;
        this.name = name;
        this.timeout = timeout;
        this.unit = unit;
    }

    /** A reference to the same callable whose calls give up after the timeout. */
    @NonNull
    public HttpsCallableReference withTimeout(long timeout, @NonNull TimeUnit units) {
        return new HttpsCallableReference(functions, name, timeout, units);
    }

    @NonNull
    public Task<HttpsCallableResult> call(@Nullable Object data) {
        return functions.call(name, data, timeout, unit);
    }
}
