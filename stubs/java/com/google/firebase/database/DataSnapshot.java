// Stand-in for firebase-database's DataSnapshot: an unchanging view of one node of the in-process tree.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    /** The data as String, Long, Double, Boolean, Map or List, or null when there is none. */
    @Nullable
    public Object getValue() {
        return ClassMapper.toPlain(node);
    }

    /** The data mapped to valueType: a bean, a boxed or primitive number, String, Boolean, Map or List. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(@NonNull Class<T> valueType) {
        return (T) ClassMapper.convert(node, valueType);
    }

    public boolean hasChildren() {
        return !ClassMapper.children(node).isEmpty();
    }

    /** The children in the order of the query that made this snapshot (by key otherwise). */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ClassMapper.children(node).entrySet()) {
            children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
        }
        return children;
    }
}
