// Stand-in for firebase-database's Query: a location with an order, a start and a limit, read from the
// in-process tree of FirebaseDatabase.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private String orderBy;
    private int limit = -1;
    private boolean fromLast;
    private boolean hasStart;
    private String startValue;
    private String startKey;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    @NonNull
    public Query orderByChild(@NonNull String path) {
        Query query = copy();
        // A second orderByChild call silently replaces the first order here, whereas the Firebase
        // SDK throws IllegalArgumentException when an order is already set.
        query.orderBy = path;
        return query;
    }

    @NonNull
    public Query limitToFirst(int limit) {
        Query query = copy();
        // The limit is taken unchecked here, whereas the Firebase SDK throws
        // IllegalArgumentException for a limit that is not positive or when a limit was already
        // set.
        query.limit = limit;
        return query;
    }

    @NonNull
    public Query limitToLast(int limit) {
        Query query = limitToFirst(limit);
        query.fromLast = true;
        return query;
    }

    /** Starts at the children whose ordering value is value and whose key is at least key (any key if null). */
    @NonNull
    public Query startAt(@Nullable String value, @Nullable String key) {
        Query query = copy();
        query.hasStart = true;
        query.startValue = value;
        // A repeated startAt call replaces the earlier start here, whereas the Firebase SDK
        // rejects a second startAt.
        query.startKey = key;
        return query;
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        db.listen(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        db.listen(this, listener, true, false);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        db.listen(this, listener, false, true);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    @NonNull
    public Task<DataSnapshot> get() {
        return db.complete(new DataSnapshot(getRef(), db.read(this)));
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.orderBy = orderBy;
        query.limit = limit;
        query.fromLast = fromLast;
        query.hasStart = hasStart;
        query.startValue = startValue;
        query.startKey = startKey;
        return query;
    }

    /** What this query sees of the tree: the node, or its chosen children in the query's order. */
    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (!(node instanceof Map) || (orderBy == null && limit < 0 && !hasStart)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(ClassMapper.children(node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
        children.sort(orderBy == null ? byKey
                : ((Comparator<Map.Entry<String, Object>>) (a, b) -> compare(orderValue(a), orderValue(b))).thenComparing(byKey));
        if (fromLast) {
            children.removeIf(child -> hasStart && beforeStart(child));
            children = children.subList(Math.max(0, children.size() - limit), children.size());
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (limit >= 0 && view.size() == limit) {
                break;
            }
            if (!hasStart || !beforeStart(child)) {
                view.put(child.getKey(), child.getValue());
            }
        }
        return view.isEmpty() ? null : view;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return FirebaseDatabase.get(child.getValue(), orderBy);
    }

    private boolean beforeStart(Map.Entry<String, Object> child) {
        if (orderBy == null) {
            return startValue != null && FirebaseDatabase.KEYS.compare(child.getKey(), startValue) < 0;
        }
        int c = compare(orderValue(child), startValue);
        return c < 0 || (c == 0 && startKey != null && FirebaseDatabase.KEYS.compare(child.getKey(), startKey) < 0);
    }

    /** The database's order of values: null, false, true, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String || a instanceof Boolean) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
