/*
 * Runs every test twice, once against LoginActivity and once against SignInOldActivity, so both
 * sign-in screens are held to the same behaviour. Setup grants location and phone permissions,
 * turns GPS on, registers one account and launches the screen. Each test types into the email and
 * password fields through signIn(). It reads the outcome from TextInputLayout errors, dialogs, the
 * current FirebaseAuth user and PrefsUtil. The user() helper writes the database record the screen
 * reads after authentication, which decides whether the account is accepted and what tenant and
 * API key are stored.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.ixvidex.driver.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Signing in on LoginActivity and on SignInOldActivity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SignInTest {

    /**
     * The {0} pattern puts the screen class in each test's name, so a failure shows which screen
     * broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{{LoginActivity.class}, {SignInOldActivity.class}});
    }

    private final Class<? extends Activity> screen;
    private Activity activity;

    public SignInTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() {
        Host.reset();
        Application app = (Application) Host.context();
        // Granted before launch, so the screen opens with the sign-in button rather than the
        // permission button.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The uid juan1 is the key user() writes under users/, which links the database record to
        // this account.
        FirebaseAuth.addAccount("juan@example.com", "secret123", "juan1", "Juan Pérez", null);
        activity = Host.launch(screen, null);
    }

    @Test
    public void signInShowsOnlyOnceThePermissionsAreIn() {
        assertTrue(MapsActivityTest.shown(activity, R.id.email_sign_in_button));
        assertFalse(MapsActivityTest.shown(activity, R.id.permission_access_button));

        Application app = (Application) Host.context();
        // Denying and then launching a new instance shows the permission button instead; the first
        // activity is left untouched.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        Activity asking = Host.launch(screen, null);
        assertFalse(MapsActivityTest.shown(asking, R.id.email_sign_in_button));
        assertTrue(MapsActivityTest.shown(asking, R.id.permission_access_button));

        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // From API 30 the system refuses background location asked for with fine location.
        assertFalse(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // new int[n] is all zeros, and 0 equals PackageManager.PERMISSION_GRANTED, so this reports
        // every requested permission as granted.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Advances the main looper's clock by a second, so work the screen posts after the result
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MapsActivityTest.shown(asking, R.id.email_sign_in_button));
        assertFalse(MapsActivityTest.shown(asking, R.id.permission_access_button));
    }

    @Test
    public void gpsAndFieldChecks() {
        // With GPS off, the screen shows the activate-GPS dialog and does not sign anyone in.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        signIn("juan@example.com", "secret123");
        assertEquals(activity.getString(R.string.activate_gps),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        signIn("", "secret123");
        assertEquals(activity.getString(R.string.necesario), error(R.id.til_email));
        // "juan@" is not empty, so it passes the required check and fails the format check
        // instead.
        signIn("juan@", "secret123");
        assertEquals(activity.getString(R.string.invalid_email), error(R.id.til_email));
        signIn("juan@example.com", "");
        assertEquals(activity.getString(R.string.necesario), error(R.id.til_password));
        // The email error is cleared once the address is valid, so only the password field reports
        // a problem.
        assertNull(error(R.id.til_email));
    }

    @Test
    public void signInFailures() {
        // An unknown address is reported on the email field. A wrong password is reported on the
        // password field with the address in the message. Neither signs the user in.
        signIn("nadie@example.com", "secret123");
        assertEquals(activity.getString(R.string.error_email), error(R.id.til_email));
        signIn("juan@example.com", "wrong99");
        assertEquals(activity.getString(R.string.error_password, "juan@example.com"), error(R.id.til_password));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void driverSignsInAndIsRemembered() {
        // Written before signing in, since the screen reads this record to accept the driver and
        // copy tenant_id and apikey into preferences.
        user("driver");
        signIn("juan@example.com", "secret123");
        PrefsUtil prefs = new PrefsUtil(activity);
        assertEquals("norte", prefs.getTenant());
        assertEquals("key-norte", prefs.getApiKey());
        // A successful sign-in finishes the screen and opens VehiclesActivity.
        assertTrue(activity.isFinishing());
        assertEquals(VehiclesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Activity again = Host.launch(screen, null);
        AutoCompleteTextView email = again.findViewById(R.id.field_email);
        // A new instance offers the address just used as its first autocomplete suggestion.
        assertEquals("juan@example.com", email.getAdapter().getItem(0));
    }

    @Test
    public void nonDriverIsRefused() {
        user("rider");
        signIn("juan@example.com", "secret123");
        assertEquals(activity.getString(R.string.account_disable_user, "juan@example.com"), error(R.id.til_email));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The tenant stays at its empty default, showing that a refused account stores nothing.
        assertEquals("", new PrefsUtil(activity).getTenant());
    }

    @Test
    public void remoteConfigDefaultsReachPrefs() {
        PrefsUtil prefs = new PrefsUtil(activity);
        // The values arrive after launch rather than during it, so the test waits for the first
        // one before checking them all.
        Host.waitFor(() -> prefs.getSeconds() == 10);
        assertEquals(10, prefs.getSeconds());
        assertEquals(10, prefs.getMeters());
        assertEquals(5, prefs.getSecondsFastest());
        assertEquals(7, prefs.getDaysToUpdate());
        assertEquals(1, prefs.getVersionMin());
        assertEquals(4102444800000L, prefs.getTimestampUpdate());
        assertEquals(10, prefs.getMaxSavedRecordingFinish());
        assertTrue(prefs.getNewUI());
    }

    /**
     * Only userType varies between tests: "driver" is accepted and "rider" is refused.
     */
    private void user(String type) {
        Map<String, Object> user = new HashMap<>();
        user.put("userType", type);
        user.put("tenant_id", "norte");
        user.put("apikey", "key-norte");
        FirebaseDatabase.getInstance().getReference().child("users").child("juan1").setValue(user);
        Host.idle();
    }

    private void signIn(String email, String password) {
        ((TextView) activity.findViewById(R.id.field_email)).setText(email);
        ((TextView) activity.findViewById(R.id.field_password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // Runs the queued work so the outcome of the click is visible to the assertions.
        Host.idle();
    }

    private CharSequence error(int til) {
        // Null means the field currently shows no error.
        return ((TextInputLayout) activity.findViewById(til)).getError();
    }
}
