// Stand-in for firebase-database's DatabaseError.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {
    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;
    public static final int UNAVAILABLE = -10;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The error for a server status such as "permission_denied".
     */
    @NonNull
    public static DatabaseError fromStatus(@NonNull String status) {
        // Statuses other than these three, such as expired_token or network_error, give
        // UNKNOWN_ERROR here, while the SDK gives each its own code.
        switch (status.toLowerCase()) {
            case "permission_denied":
                return new DatabaseError(PERMISSION_DENIED, "This client does not have permission to perform this operation");
            case "disconnected":
                return new DatabaseError(DISCONNECTED, "The operation had to be aborted due to a network disconnect");
            case "unavailable":
                return new DatabaseError(UNAVAILABLE, "The service is unavailable");
            default:
                return new DatabaseError(UNKNOWN_ERROR, "An unknown error occurred");
        }
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
