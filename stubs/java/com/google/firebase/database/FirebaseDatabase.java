// Stand-in for firebase-database's FirebaseDatabase: the server and its client in one process. The data is
// a JSON tree in memory (nested TreeMaps in key order with String, Long, Double and Boolean leaves, copied on
// write so that snapshots never change); listeners and task results are delivered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Key order of the database: 32-bit integer keys first, by value, then the other keys as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            int c = x.compareTo(y);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    /** Writes recorded by onDisconnect(), by path; nothing disconnects in one process. */
    final Map<String, Object> onDisconnectWrites = new HashMap<>();

    private FirebaseDatabase() {
    }

    /**
     * The one database of the process; the first call loads the "database" section of the JSON file that
     * the system property stubs.seed names.
     */
    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            long now = System.currentTimeMillis();
            String seed = System.getProperty("stubs.seed");
            if (seed != null) {
                try (Reader reader = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
                    Map<?, ?> all = new Gson().fromJson(reader, Map.class);
                    instance.root = ClassMapper.toTree(all.get("database"), now);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read the seed " + seed, e);
                }
            }
            instance.root = put(instance.root, segments(".info/connected"), 0, true);
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, join("", path));
    }

    // ---- paths and the tree ----

    static String join(String path, String child) {
        StringBuilder out = new StringBuilder(path);
        for (String segment : child.split("/")) {
            if (!segment.isEmpty()) {
                out.append(out.length() == 0 ? "" : "/").append(segment);
            }
        }
        return out.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** A copy of node with value at segments[i..]; empty nodes vanish, as in the database. */
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEYS);
        if (node instanceof Map) {
            copy.putAll(ClassMapper.children(node));
        }
        Object child = put(copy.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            copy.remove(segments[i]);
        } else {
            copy.put(segments[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?\\d{1,10}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /** A push key: 8 characters of the time, then 12 random ones that count up within one millisecond. */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (sameTime) {
            int i = 11;
            while (lastRandChars[i] == 63) {
                lastRandChars[i--] = 0;
            }
            lastRandChars[i]++;
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = RANDOM.nextInt(64);
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        }
        return new String(id);
    }

    // ---- writes ----

    /** Writes each value at base/key (a null value deletes), then tells the listeners that see a change. */
    synchronized void write(String base, Map<String, ?> updates) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> update : updates.entrySet()) {
            root = put(root, segments(join(base, update.getKey())), 0, ClassMapper.toTree(update.getValue(), now));
        }
        if (get(root, ".info/connected") == null) {
            // .info is the client's own state: a write above it leaves it in place.
            root = put(root, segments(".info/connected"), 0, true);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.once) {
                registration.update(registration.query.view(root));
            }
        }
    }

    synchronized Object read(Query query) {
        return query.view(root);
    }

    /** A task that completes with result on the main looper, after the events posted before it. */
    <T> Task<T> complete(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setResult(result));
        return source.getTask();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- listeners ----

    synchronized void listen(Query query, Object listener, boolean once, boolean children) {
        Registration registration = new Registration(query, listener, once, children);
        registrations.add(registration);
        registration.update(query.view(root));
    }

    synchronized void unlisten(Query query, Object listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(query.path));
    }

    /** One listener on one query, with the view that it was last told of. */
    private final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        final boolean children;
        boolean told;
        Object last;

        Registration(Query query, Object listener, boolean once, boolean children) {
            this.query = query;
            this.listener = listener;
            this.once = once;
            this.children = children;
        }

        void update(Object view) {
            if (children) {
                diff(view);
            } else if (!told || !Objects.equals(view, last)) {
                told = true;
                last = view;
                DataSnapshot snapshot = new DataSnapshot(query.getRef(), view);
                deliver(() -> ((ValueEventListener) listener).onDataChange(snapshot));
            }
        }

        /** Child events that turn the last list of children into the new one, in the query's order. */
        private void diff(Object view) {
            Map<String, Object> before = ClassMapper.children(last);
            Map<String, Object> after = ClassMapper.children(view);
            last = view;
            ChildEventListener childListener = (ChildEventListener) listener;
            DatabaseReference ref = query.getRef();
            List<String> keys = new ArrayList<>(before.keySet());
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) {
                    keys.remove(child.getKey());
                    DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                    deliver(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            int i = 0;
            for (Map.Entry<String, Object> child : after.entrySet()) {
                String key = child.getKey();
                String previousKey = previous;
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), child.getValue());
                int at = keys.indexOf(key);
                if (at < 0) {
                    keys.add(i, key);
                    deliver(() -> childListener.onChildAdded(snapshot, previousKey));
                } else {
                    if (!child.getValue().equals(before.get(key))) {
                        deliver(() -> childListener.onChildChanged(snapshot, previousKey));
                    }
                    if (at != i) {
                        keys.add(i, keys.remove(at));
                        deliver(() -> childListener.onChildMoved(snapshot, previousKey));
                    }
                }
                previous = key;
                i++;
            }
        }

        /** Runs the event on the main looper unless the listener was removed before then. */
        private void deliver(Runnable event) {
            post(() -> {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(this)) {
                        return;
                    }
                    if (once) {
                        registrations.remove(this);
                    }
                }
                event.run();
            });
        }
    }
}
