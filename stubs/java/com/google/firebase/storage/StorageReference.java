// Stand-in for firebase-storage's StorageReference: an object's path inside the bucket folder.
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class StorageReference {
    @Nullable
    private final String bucket;
    private final String path;

    StorageReference(@Nullable String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Starts copying the object into destinationFile on a background thread. */
    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(bucket == null ? null : new File(bucket, path), destinationFile);
        task.queue();
        return task;
    }
}
