// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore SDK): an in-process document store.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The store itself: documents by path, each a map of fields with the time of its last write.
 * Snapshot listeners and task results are delivered on the main looper. On the first
 * getInstance(), the "firestore" section of the JSON file named by the system property
 * {@code stubs.seed} is loaded: document paths mapped to their fields (whole numbers become Long;
 * a number read into a Date property is taken as milliseconds since the epoch).
 */
public class FirebaseFirestore {

    private static final String TAG = "FirestoreStub";

    private static FirebaseFirestore sInstance;

    /** Document path to document; sorted, so a collection's documents come in id order. */
    private final Map<String, Doc> mDocs = new TreeMap<>();

    private final List<Watch> mWatches = new CopyOnWriteArrayList<>();

    private FirebaseFirestore() {
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
            sInstance.loadSeed(System.getProperty("stubs.seed"));
        }
        return sInstance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    private void loadSeed(String file) {
        if (file == null) return;
        try {
            JSONObject section = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()),
                    StandardCharsets.UTF_8)).optJSONObject("firestore");
            if (section == null) return;
            for (Iterator<String> it = section.keys(); it.hasNext(); ) {
                String path = it.next();
                mDocs.put(path, new Doc((Map<String, Object>) value(section.get(path)), new Date()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load seed " + file, e);
        }
    }

    // ---- store access used by the references ----

    /** A snapshot of the document at path; its data is null when the document does not exist. */
    synchronized DocumentSnapshot snapshot(String path) {
        Doc doc = mDocs.get(path);
        return doc == null ? new DocumentSnapshot(path, null, null)
                : new DocumentSnapshot(path, (Map<String, Object>) value(doc.data), doc.written);
    }

    /** Snapshots of the documents directly inside the collection at path, in id order. */
    synchronized List<QueryDocumentSnapshot> documentsIn(String collectionPath) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Doc> e : mDocs.entrySet()) {
            if (collectionPath.equals(parent(e.getKey()))) {
                out.add(new QueryDocumentSnapshot(e.getKey(),
                        (Map<String, Object>) value(e.getValue().data), e.getValue().written));
            }
        }
        return out;
    }

    /** Sets each dotted field path of an existing document; false when there is no such document. */
    boolean update(String path, Map<String, Object> changes) {
        synchronized (this) {
            Doc doc = mDocs.get(path);
            if (doc == null) return false;
            for (Map.Entry<String, Object> e : changes.entrySet()) {
                Map<String, Object> map = doc.data;
                String[] parts = e.getKey().split("\\.");
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = map.get(parts[i]);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        map.put(parts[i], next);
                    }
                    map = (Map<String, Object>) next;
                }
                map.put(parts[parts.length - 1], value(e.getValue()));
            }
            doc.written = new Date();
        }
        for (Watch w : mWatches) {
            if (w.scope.equals(path) || w.scope.equals(parent(path))) post(w);
        }
        return true;
    }

    /** Replaces the document at path with a copy of data. */
    void set(String path, Map<String, Object> data) {
        synchronized (this) {
            mDocs.put(path, new Doc((Map<String, Object>) value(data), new Date()));
        }
        for (Watch w : mWatches) {
            if (w.scope.equals(path) || w.scope.equals(parent(path))) post(w);
        }
    }

    /**
     * Registers a listener on a document path or a collection path; it fires once now and after
     * each write to that document or to a document of that collection.
     */
    ListenerRegistration listen(String scope, Runnable fire) {
        Watch w = new Watch(scope, fire);
        mWatches.add(w);
        post(w);
        return w;
    }

    private void post(final Watch w) {
        post(new Runnable() {
            @Override
            public void run() {
                if (w.active) w.fire.run();
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** The value at a dotted field path, or null. */
    static Object field(Map<String, Object> data, String fieldPath) {
        Object v = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(v instanceof Map)) return null;
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    /**
     * A stored copy of a written value: maps, lists and JSON are copied deeply, whole numbers
     * become Long and floats Double, as Firestore keeps 64-bit numbers.
     */
    static Object value(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v == JSONObject.NULL) return null;
        if (v instanceof Map || v instanceof JSONObject) {
            Map<String, Object> out = new LinkedHashMap<>();
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), value(e.getValue()));
            } else {
                JSONObject json = (JSONObject) v;
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    out.put(key, value(json.opt(key)));
                }
            }
            return out;
        }
        if (v instanceof List || v instanceof JSONArray) {
            List<Object> out = new ArrayList<>();
            if (v instanceof List) {
                for (Object o : (List<?>) v) out.add(value(o));
            } else {
                for (int i = 0; i < ((JSONArray) v).length(); i++) out.add(value(((JSONArray) v).opt(i)));
            }
            return out;
        }
        return v;
    }

    private static class Doc {
        final Map<String, Object> data;
        Date written;

        Doc(Map<String, Object> data, Date written) {
            this.data = data;
            this.written = written;
        }
    }

    private class Watch implements ListenerRegistration {
        final String scope;
        final Runnable fire;
        volatile boolean active = true;

        Watch(String scope, Runnable fire) {
            this.scope = scope;
            this.fire = fire;
        }

        @Override
        public void remove() {
            active = false;
            mWatches.remove(this);
        }
    }
}
