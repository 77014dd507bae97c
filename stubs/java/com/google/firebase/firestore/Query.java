// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The documents of one collection, filtered by one field being greater than a value, ordered by
 * one field (documents lacking it are left out, ties go by id) and cut to a limit.
 */
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore mDb;
    final String mPath;
    private String mWhereField;
    private Object mWhereValue;
    private String mOrderField;
    private Direction mDirection;
    private long mLimit;

    Query(FirebaseFirestore db, String path) {
        mDb = db;
        mPath = path;
    }

    private Query copy() {
        Query q = new Query(mDb, mPath);
        q.mWhereField = mWhereField;
        q.mWhereValue = mWhereValue;
        q.mOrderField = mOrderField;
        q.mDirection = mDirection;
        q.mLimit = mLimit;
        return q;
    }

    @NonNull
    public Query whereGreaterThan(@NonNull String field, @NonNull Object value) {
        Query q = copy();
        q.mWhereField = field;
        q.mWhereValue = FirebaseFirestore.value(value);
        return q;
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        Query q = copy();
        q.mOrderField = field;
        q.mDirection = direction;
        return q;
    }

    @NonNull
    public Query limit(long limit) {
        Query q = copy();
        q.mLimit = limit;
        return q;
    }

    /** Runs the query; the task completes on the main looper. */
    @NonNull
    public Task<QuerySnapshot> get() {
        final TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        FirebaseFirestore.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(execute());
            }
        });
        return source.getTask();
    }

    /** Fires on the main looper now and after each write to a document of the collection, until removed. */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<QuerySnapshot> listener) {
        return mDb.listen(mPath, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(execute(), null);
            }
        });
    }

    private QuerySnapshot execute() {
        List<QueryDocumentSnapshot> docs = mDb.documentsIn(mPath);
        for (Iterator<QueryDocumentSnapshot> it = docs.iterator(); it.hasNext(); ) {
            QueryDocumentSnapshot doc = it.next();
            Object v;
            if (mWhereField != null && (rank(v = doc.get(mWhereField)) != rank(mWhereValue)
                    || compare(v, mWhereValue) <= 0)) {
                it.remove();
            } else if (mOrderField != null && doc.get(mOrderField) == null) {
                it.remove();
            }
        }
        if (mOrderField != null) {
            Collections.sort(docs, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    int c = Query.compare(a.get(mOrderField), b.get(mOrderField));
                    if (c == 0) c = a.getId().compareTo(b.getId());
                    return mDirection == Direction.DESCENDING ? -c : c;
                }
            });
        }
        if (mLimit > 0 && docs.size() > mLimit) docs = docs.subList(0, (int) mLimit);
        return new QuerySnapshot(docs);
    }

    /** Firestore's order of value types: booleans, numbers, timestamps, strings, the rest. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }
}
