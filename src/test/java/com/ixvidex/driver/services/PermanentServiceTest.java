/*
 * Robolectric tests that start PermanentService through a ServiceController and check its notice,
 * config, presence, location reports, vehicle status changes at MOVIL + estado/s, taximeter,
 * speech and Zello broadcasts. Each test signs in uid1 on tenant t1 with vehicle m7 and collects
 * every EventBus event; tearDown destroys the service if start ran. Location fixes reach the
 * service's private callback fields by reflection, and value waits on each database read.
 */
package com.ixvidex.driver.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixvidex.driver.Host;
import com.ixvidex.driver.R;
import com.ixvidex.driver.events.AmountEvent;
import com.ixvidex.driver.events.MessageEvent;
import com.ixvidex.driver.events.StatusEvent;
import com.ixvidex.driver.events.ZelloEvent;
import com.ixvidex.driver.models.FareModel;
import com.ixvidex.driver.rooms.TaximeterEntity;
import com.ixvidex.driver.rooms.TaximeterLab;
import com.ixvidex.driver.utils.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PermanentService's notice, config, presence, location reports, vehicle status, taximeter, speech and Zello. */
@RunWith(RobolectricTestRunner.class)
public class PermanentServiceTest {

    /**
     * Path prefix of vehicle m7 in tenant t1, matching the sign-in in setUp.
     */
    private static final String MOVIL = "tenants/t1/moviles/m7/";

    private final List<Object> events = new ArrayList<>();
    /**
     * Set only by start, so it stays null in tests that never start the service.
     */
    private ServiceController<PermanentService> controller;
    private PermanentService service;
    private PrefsUtil prefs;

    @Before
    public void setUp() {
        Host.reset();
        Host.signIn("uid1", "t1", "m7");
        prefs = new PrefsUtil(Host.context());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.destroy();
        }
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Test
    public void startsInForegroundOnlineWithConfigAndRewritesAMissingStatus() throws Exception {
        // Status 1 exists only in preferences; the service must write it to estado/s since the
        // database holds none.
        prefs.updateStatus(1);
        start();
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals("foreground", notice.getChannelId());
        Host.waitFor(() -> prefs.getSeconds() == 10);
        assertEquals(5, prefs.getSecondsFastest());
        assertEquals(true, value(MOVIL + "online"));
        // The online flag must be queued to turn false on disconnect, read from the database
        // instance's onDisconnectWrites map.
        Field writes = FirebaseDatabase.class.getDeclaredField("onDisconnectWrites");
        writes.setAccessible(true);
        assertEquals(false, ((Map<?, ?>) writes.get(FirebaseDatabase.getInstance())).get(MOVIL + "online"));
        assertEquals(1L, value(MOVIL + "estado/s"));
    }

    @Test
    public void reportsAMoveAndSkipsARepeatedFix() {
        start();
        Host.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        // Worked move: latitude goes from -34.603722 to -34.606431 in 30 s, due south. The report
        // rounds to 4 places (-34.6064, and -58.3816 from -58.381592), the bearing is 180 or -180
        // (hence abs), and v 18 is the 5 m/s speed in km/h.
        fix("mLocationCallback", -34.603722, 5f, 1_000);
        fix("mLocationCallback", -34.606431, 5f, 31_000);
        assertEquals(-34.6064, value(MOVIL + "estado/lat"));
        assertEquals(-58.3816, value(MOVIL + "estado/lng"));
        assertEquals(180L, Math.abs((Long) value(MOVIL + "estado/b")));
        assertEquals(18L, value(MOVIL + "estado/v"));
        assertEquals(-34.6064, prefs.getLatitude(), 0);
        // With lat removed, a fix at the same place 30 s later must not write it back, so an
        // unchanged position isn't reported.
        ref(MOVIL + "estado/lat").removeValue();
        fix("mLocationCallback", -34.606431, 5f, 61_000);
        assertNull(value(MOVIL + "estado/lat"));
    }

    @Test
    public void anOfferRingsAndACancelClearsTheTrip() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is kept so the test can find one playing R.raw.taxi.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs.updateTrip("r1");
        start();
        // Status 3 with trip r1 stored posts notification 2 on trip_notification; switching back
        // to 1 clears the trip and stores status 1.
        ref(MOVIL + "estado/s").setValue(3);
        Host.idle();
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("trip_notification", shadowOf(manager).getNotification(2).getChannelId());
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.taxi));
        ref(MOVIL + "estado/s").setValue(1);
        Host.idle();
        assertEquals("", prefs.getTrip());
        assertEquals(1, prefs.getStatus());
    }

    @Test
    public void fareTrackingCountsGoodFixesOnly() {
        // Fare: 100 initial, 10 per 100 m, 5 per 60 s of waiting.
        Map<String, Object> fare = new HashMap<>();
        fare.put("initial_amount", 100);
        fare.put("distance_unit", 100);
        fare.put("distance_unit_price", 10);
        fare.put("wait_time_unit", 60);
        fare.put("wait_time_unit_price", 5);
        TaximeterLab.get(Host.context()).addRide(new TaximeterEntity("r2", new FareModel(fare)));
        prefs.updateTrip("r2");
        prefs.updateTaximeterOn(true);
        start();
        ref(MOVIL + "estado/s").setValue(2);
        Host.idle();
        // Worked trace: the first two fixes are about 0.0027 degrees apart, roughly 300 m, so 100
        // + 3 × 10 = 130 and 0.3 km. The third has 150 m accuracy and the fourth jumps about 10 km
        // in a second; neither adds anything.
        fix("mLocationFareCallback", -34.6037, 5f, 0);
        fix("mLocationFareCallback", -34.6064, 5f, 30_000);
        fix("mLocationFareCallback", -34.6100, 150f, 60_000);
        fix("mLocationFareCallback", -34.7000, 5f, 61_000);
        TaximeterEntity ride = TaximeterLab.get(Host.context()).getRide("r2");
        assertEquals(300, ride.meters, 3);
        assertEquals(130, ride.amount, 0.001);
        assertEquals(130L, value("tenants/t1/viajes/r2/taximeter/amount"));
        assertEquals(0.3, value("tenants/t1/viajes/r2/taximeter/km"));
        assertTrue(events.stream().anyMatch(e -> e instanceof AmountEvent));
    }

    @Test
    public void statusesSevenTenAndTwelveArePosted() {
        start();
        // Each status is idled through before the next, and the StatusEvents must come out in the
        // same order.
        for (int status : new int[] {7, 10, 12}) {
            ref(MOVIL + "estado/s").setValue(status);
            Host.idle();
        }
        List<Integer> posted = new ArrayList<>();
        events.stream().filter(e -> e instanceof StatusEvent).forEach(e -> posted.add(((StatusEvent) e).getStatus()));
        assertEquals(List.of(7, 10, 12), posted);
    }

    @Test
    public void speaksMessagesAndSendsZelloBroadcasts() {
        start();
        // A MessageEvent's first text is spoken; ZelloEvent true then false must broadcast
        // com.zello.ptt.down before com.zello.ptt.up.
        EventBus.getDefault().post(new MessageEvent("Viaje asignado", "Central"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Viaje asignado", shadowOf(tts).getLastSpokenText());
        EventBus.getDefault().post(new ZelloEvent(true));
        EventBus.getDefault().post(new ZelloEvent(false));
        List<String> actions = new ArrayList<>();
        shadowOf((Application) Host.context()).getBroadcastIntents().forEach(i -> actions.add(i.getAction()));
        assertTrue(actions.indexOf("com.zello.ptt.down") >= 0);
        assertTrue(actions.indexOf("com.zello.ptt.up") > actions.indexOf("com.zello.ptt.down"));
    }

    private void start() {
        // Creates the service and delivers one start command (flags 0, startId 1), then idles so
        // start-up work has run.
        controller = Robolectric.buildService(PermanentService.class).create().startCommand(0, 1);
        service = controller.get();
        Host.idle();
    }

    /** Hands a fix on one meridian to the service's own callback, as the location host does. */
    private void fix(String callback, double lat, float accuracy, long time) {
        // Every fix has longitude -58.381592 and speed 5 m/s, so only latitude, accuracy and time
        // vary; a wrong field name surfaces as IllegalStateException.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(-58.381592);
        location.setAccuracy(accuracy);
        location.setSpeed(5f);
        location.setTime(time);
        try {
            Field field = PermanentService.class.getDeclaredField(callback);
            field.setAccessible(true);
            ((LocationCallback) field.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Host.idle();
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static Object value(String path) {
        Task<DataSnapshot> task = ref(path).get();
        Host.waitFor(task::isComplete);
        return task.getResult().getValue();
    }
}
