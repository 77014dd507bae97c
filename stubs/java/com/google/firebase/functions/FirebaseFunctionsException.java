// Stand-in for firebase-functions' FirebaseFunctionsException: a failed call, with its code and
// the details that the callable's error carried.
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {

    /** The canonical gRPC status codes, in their numeric order. */
    public enum Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED;

        /** The code that an HTTP status of a callable's reply stands for. */
        static Code fromHttpStatus(int status) {
            switch (status) {
                case 200: return OK;
                case 400: return INVALID_ARGUMENT;
                case 401: return UNAUTHENTICATED;
                case 403: return PERMISSION_DENIED;
                case 404: return NOT_FOUND;
                case 409: return ABORTED;
                case 429: return RESOURCE_EXHAUSTED;
                case 499: return CANCELLED;
                case 500: return INTERNAL;
                case 501: return UNIMPLEMENTED;
                case 503: return UNAVAILABLE;
                case 504: return DEADLINE_EXCEEDED;
                default: return UNKNOWN;
            }
        }
    }

    private final Code code;
    @Nullable
    private final Object details;

    FirebaseFunctionsException(@NonNull String message, @NonNull Code code, @Nullable Object details,
                               @Nullable Throwable cause) {
        super(message, cause);
        this.code = code;
        this.details = details;
    }

    @NonNull
    public Code getCode() {
        return code;
    }

    @Nullable
    public Object getDetails() {
        return details;
    }
}
