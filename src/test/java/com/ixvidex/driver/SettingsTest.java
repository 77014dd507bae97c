/*
 * Drives SettingsActivity and FunctionsEmulatorActivity through their views and checks what each
 * action leaves in PrefsUtil and on screen. It often launches a screen a second time to prove a
 * value was stored and not just held by the first instance. The emulator test also points the app
 * at a local MockWebServer through the host and port dialog. It then checks that a ride action on
 * RideDetailsActivity sends its callable request there.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.utils.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The settings screen and the Functions emulator setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built on Host.context() in setUp, after the reset, and read directly by the assertions.
     */
    private PrefsUtil mPrefs;

    @Before
    public void setUp() {
        Host.reset();
        mPrefs = new PrefsUtil(Host.context());
    }

    @Test
    public void switchesPersistAcrossReopening() {
        // One click each turns all four switches on, so this relies on each starting off after the
        // reset. The first three are toggled through their rows and recording through its switch.
        SettingsActivity screen = Host.launch(SettingsActivity.class, null);
        screen.findViewById(R.id.screen_row).performClick();
        screen.findViewById(R.id.taximeter_row).performClick();
        screen.findViewById(R.id.bearing_row).performClick();
        screen.findViewById(R.id.switch_recording).performClick();
        // A fresh instance has to read the switches back from preferences, so this proves they
        // were saved.
        SettingsActivity again = Host.launch(SettingsActivity.class, null);
        for (int id : new int[]{R.id.switch_screen, R.id.switch_taximeter, R.id.switch_bearing, R.id.switch_recording}) {
            assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
        }
        assertTrue(mPrefs.getKeepScreenOn() && mPrefs.getTaximeterOn() && mPrefs.isBearingEnable() && mPrefs.getRecordingOn());
    }

    @Test
    public void chosenSoundIsStoredWithItsLoopFlagAndPreviewed() {
        SoundManager.initialize(Host.context());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 1000 ms duration with no preparation delay, so a preview can
        // reach STARTED without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects the shadow of each MediaPlayer created from here on, so the previews can be
        // counted below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SettingsActivity screen = Host.launch(SettingsActivity.class, null);
        screen.findViewById(R.id.sound_row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 3 is the fourth entry of the list; the asserts tie it to R.raw.taxi_4, a loop flag
        // of 0 and the "(no repite)" label.
        shadowOf(dialog).clickOnItem(3);
        Host.idle();
        assertEquals(R.raw.taxi_4, mPrefs.getAssignedSound());
        assertEquals(0, mPrefs.getAssignedSoundLoop());
        assertEquals("¡Fuiiit, taxi! (no repite)", ((TextView) screen.findViewById(R.id.sound_selected)).getText().toString());
        // Choosing a sound creates exactly one player and starts it, which is the preview.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("¡Fuiiit, taxi! (no repite)",
                ((TextView) Host.launch(SettingsActivity.class, null).findViewById(R.id.sound_selected)).getText().toString());
    }

    @Test
    public void batteryRowOpensTheAppSettingsPage() {
        SettingsActivity screen = Host.launch(SettingsActivity.class, null);
        screen.findViewById(R.id.battery_row).performClick();
        Host.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The dialog's positive button is what starts this intent; the package: URI aims the
        // system details page at this app.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + screen.getPackageName(), next.getDataString());
    }

    @Test
    public void emulatorHostAndPortRouteTheCallables() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queued before anything else, so it answers the first request the server gets, which is
        // the reject call at the end.
        server.enqueue(new MockResponse().setBody("{\"result\": {\"rechazado\": true}}"));
        server.start();
        FunctionsEmulatorActivity screen = Host.launch(FunctionsEmulatorActivity.class, null);
        // Label shown before any host is saved, kept to check that an unusable entry leaves it
        // unchanged.
        String idle = ((TextView) screen.findViewById(R.id.ipText)).getText().toString();
        // A cleared port is saved as 0, which leaves the emulator unset.
        screen.findViewById(R.id.updateHostPort).performClick();
        Host.idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) dialog.findViewById(R.id.field_host)).setText("127.0.0.1");
        ((TextInputEditText) dialog.findViewById(R.id.field_port)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, mPrefs.getFunctionsEmulatoPort());
        assertEquals(idle, ((TextView) screen.findViewById(R.id.ipText)).getText().toString());

        screen.findViewById(R.id.updateHostPort).performClick();
        Host.idle();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) dialog.findViewById(R.id.field_host)).setText("127.0.0.1");
        ((TextInputEditText) dialog.findViewById(R.id.field_port)).setText(String.valueOf(server.getPort()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // With a host and a non-zero port, the label becomes the full http URL that later calls go
        // to.
        String url = "http://127.0.0.1:" + server.getPort();
        assertEquals(url, ((TextView) screen.findViewById(R.id.ipText)).getText().toString());
        screen.findViewById(R.id.switch_local_functions).performClick();
        // Reopening shows that both the URL and the switch are read back from preferences.
        FunctionsEmulatorActivity again = Host.launch(FunctionsEmulatorActivity.class, null);
        assertEquals(url, ((TextView) again.findViewById(R.id.ipText)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_local_functions)).isChecked());

        Host.signIn("drv20", "t20", "20");
        Host.launch(VehiclesActivity.class, null);
        mPrefs.updateConnection(true);
        Trip trip = new Trip();
        trip.setViaje_id("v-20");
        trip.setEstado(4);
        RideDetailsActivity ride = Host.launch(RideDetailsActivity.class,
                new Intent(Host.context(), RideDetailsActivity.class).putExtra("ride", trip));
        ride.findViewById(R.id.reasignButton).performClick();
        Host.waitFor(ride::isFinishing);
        // takeRequest gives null after five seconds without a request, so a call that went
        // elsewhere fails here. The path suffix names the reject callable.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("/httpOnCallConductoresViajeV3RechazarViaje"));
        server.shutdown();
    }
}
