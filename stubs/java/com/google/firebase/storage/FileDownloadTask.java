// Stand-in for firebase-storage's FileDownloadTask: copies an object of the bucket folder into a
// local file.
package com.google.firebase.storage;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    @Nullable
    private final File source;
    private final File destination;

    /** A null source stands for a bucket that no setting names. */
    FileDownloadTask(@Nullable File source, File destination) {
        this.source = source;
        this.destination = destination;
    }

    @Override
    void run() throws IOException {
        if (source == null || !source.isFile()) {
            throw new FileNotFoundException("Object does not exist at location.");
        }
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    TaskSnapshot snapState(@Nullable Exception error) {
        return new TaskSnapshot(error);
    }

    /** The end state of a download: its error, or null once the file is written. */
    public static class TaskSnapshot implements StorageTask.ProvideError {
        @Nullable
        private final Exception error;

        TaskSnapshot(@Nullable Exception error) {
            this.error = error;
        }

        @Nullable
        @Override
        public Exception getError() {
            return error;
        }
    }
}
