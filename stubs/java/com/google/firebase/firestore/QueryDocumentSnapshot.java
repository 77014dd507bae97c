// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

/** A document of a query result; it always exists. */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String path, Map<String, Object> data, Date written) {
        super(path, data, written);
    }
}
