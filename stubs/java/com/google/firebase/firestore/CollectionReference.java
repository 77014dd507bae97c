// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

/** A collection by its path; as a Query it selects all of its documents. */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(mDb, mPath + "/" + documentPath);
    }
}
