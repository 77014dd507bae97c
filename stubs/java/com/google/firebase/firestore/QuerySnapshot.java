// Stand-in for com.google.firebase.firestore.QuerySnapshot (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

/** The documents that a query selected, in its order. */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> mDocuments;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        mDocuments = documents;
    }

    @NonNull
    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return mDocuments.iterator();
    }
}
