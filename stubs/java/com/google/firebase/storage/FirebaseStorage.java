// Stand-in for firebase-storage's FirebaseStorage: the bucket is the folder that System property
// stubs.storage names.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    @NonNull
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    @NonNull
    public StorageReference getReference() {
        return new StorageReference(System.getProperty("stubs.storage"), "");
    }
}
