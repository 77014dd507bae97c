// Stand-in for firebase-auth's FirebaseAuth: email and password accounts held in memory, registered
// by the "auth" section of the seed (System property stubs.seed) or by addAccount.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    /**
     * Hears the signed-in state once when added and again at each sign-in or sign-out, on the main
     * looper.
     */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private volatile FirebaseUser currentUser;

    /** The one instance; the seed's accounts are loaded on the first call. */
    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
            // The SDK needs an initialized FirebaseApp here, but this stub builds the instance on
            // the first call and reads its accounts from the file named by stubs.seed. A bad file
            // throws IllegalStateException from that call.
            instance.loadSeed();
        }
        return instance;
    }

    /** Registers an account that signInWithEmailAndPassword then accepts. */
    public static void addAccount(@NonNull String email, @NonNull String password, @NonNull String uid,
                                  @Nullable String displayName, @Nullable String photoUrl) {
        // The SDK has no such method, and these accounts live only in this process's memory.
        getInstance().register(email, password, new FirebaseUser(uid, email, displayName, photoUrl));
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in when the password matches the account's. An unknown email fails with
     * FirebaseAuthInvalidUserException, a wrong password with
     * FirebaseAuthInvalidCredentialsException. The task completes on the main looper.
     */
    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String key = email.toLowerCase(Locale.ROOT);
        FirebaseUser user;
        String expected;
        synchronized (this) {
            user = users.get(key);
            expected = passwords.get(key);
        }
        if (user == null) {
            mainHandler.post(() -> source.setException(new FirebaseAuthInvalidUserException(
                    "There is no user record corresponding to this identifier. The user may have been deleted.")));
        } else if (!password.equals(expected)) {
            mainHandler.post(() -> source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password.")));
        } else {
            // The signed-in user is kept only in memory, so unlike in the SDK it is gone when the
            // process restarts.
            setCurrentUser(user);
            mainHandler.post(() -> source.setResult(() -> user));
        }
        return source.getTask();
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private synchronized void register(String email, String password, FirebaseUser user) {
        String key = email.toLowerCase(Locale.ROOT);
        users.put(key, user);
        passwords.put(key, password);
    }

    private void setCurrentUser(@Nullable FirebaseUser user) {
        if (currentUser == user) {
            return;
        }
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    /** Tells the listener the state on the main looper, unless it was removed meanwhile. */
    private void post(AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    private void loadSeed() {
        String seed = System.getProperty("stubs.seed");
        if (seed == null) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
            JSONArray accounts = new JSONObject(text).optJSONArray("auth");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                String email = account.getString("email");
                register(email, account.getString("password"), new FirebaseUser(account.getString("uid"),
                        email, text(account, "displayName"), text(account, "photoUrl")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the auth section of " + seed, e);
        }
    }

    @Nullable
    private static String text(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }
}
