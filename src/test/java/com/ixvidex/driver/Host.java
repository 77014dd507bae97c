package com.ixvidex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.ixvidex.driver.utils.PrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The host's part shared by the start and the tests: opens a screen as Android does (an activity
 * that finishes in onCreate is not started), runs the main looper, and follows started screens.
 */
public final class Host {

    private Host() {
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    /** Opens the screen that {@code from} started last, or returns null when it started none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on another thread. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears what an earlier test left in this process: the sign-in, the database and the prefs. */
    public static void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        context().getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        idle();
    }

    /** A signed-in driver with tenant, apiKey and taxi in prefs, as sign-in and the vehicle screen leave them. */
    public static FirebaseUser signIn(String uid, String tenant, String taxi) {
        FirebaseAuth.addAccount(uid + "@example.com", "secret123", uid, "Juan Pérez", null);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(uid + "@example.com", "secret123");
        idle();
        PrefsUtil prefs = new PrefsUtil(context());
        prefs.updateTenant(tenant);
        prefs.updateApiKey("key-" + tenant);
        prefs.updateTaxi(taxi);
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * A local server for the callables, set in the app's Functions emulator prefs and handed to the
     * client as the screens' emulatorSettings() does.
     */
    public static MockWebServer callables() {
        MockWebServer server = new MockWebServer();
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PrefsUtil prefs = new PrefsUtil(context());
        prefs.setFunctionsEmulatoHost(server.getHostName());
        prefs.setFunctionsEmulatoPort(server.getPort());
        prefs.updateFunctionsEmulatorOn(true);
        FirebaseFunctions.getInstance().useEmulator(server.getHostName(), server.getPort());
        return server;
    }
}
