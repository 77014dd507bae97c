/*
 * Tests the map screen's taximeter, arrival notice, chat, navigation, call, ride details, panic
 * alert and push-to-talk, and provides the static fixture that MapsDrawerTest also uses. setUp
 * resets Host, signs in driver u1 for tenant t1 and vehicle 12, grants location and call
 * permissions, and creates the callables server. open writes the vehicle and an optional trip to
 * the realtime database, launches the activity and gives it a mocked GoogleMap. Tests then queue
 * callable answers with reply, act on views, and check effects through next, read and text. close
 * must follow each test so that the screen is destroyed and the server is shut down.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvidex.driver.events.AmountEvent;
import com.ixvidex.driver.events.ZelloEvent;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.rooms.TaximeterEntity;
import com.ixvidex.driver.rooms.TaximeterLab;
import com.ixvidex.driver.services.MessagingService;
import com.ixvidex.driver.utils.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Taximeter, arrival notice, chat, navigation, call, ride details, panic and Zello. */
@RunWith(RobolectricTestRunner.class)
public class MapsTaximeterTest {

    /**
     * These fields are static so MapsDrawerTest can reuse them; setUp replaces them before each
     * test.
     */
    static MockWebServer server;
    static PrefsUtil prefs;
    /**
     * Holds the screen that close tears down, or null when the launch finished the activity at
     * once.
     */
    static MapsActivity shown;

    @Before
    public void setUp() {
        Host.reset();
        Host.signIn("u1", "t1", "12");
        shadowOf((Application) Host.context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        prefs = new PrefsUtil(Host.context());
        prefs.updateConnection(true);
        // Marking the tutorial as seen keeps its dialog from appearing; the drawer test sets this
        // to false to make the dialog show.
        prefs.putBoolean("tutorial_new_ui", true);
        // Each test gets a new server, which close shuts down.
        server = Host.callables();
    }

    @After
    public void tearDown() throws Exception {
        close();
    }

    @Test
    public void taximeterStartsRunsAndEndsOnTicket() throws Exception {
        // The taximeter pref and trip r1 must both be set before open(4) so the screen starts with
        // that ride.
        prefs.updateTaximeterOn(true);
        prefs.updateTrip("r1");
        MapsActivity maps = open(4);
        // Fare parameters for the start answer: initial amount 500, discount 10, and unit sizes
        // and prices for distance and waiting time.
        reply("{\"data\":{\"result\":true,\"fare_params\":{\"initial_amount\":500,\"discount_rate\":10,"
                + "\"distance_unit\":100,\"distance_unit_price\":50,\"wait_time_unit\":60,\"wait_time_unit_price\":20}}}");
        TaximeterLab lab = TaximeterLab.get(maps);
        // A ride r1 left over from an earlier test is removed, so the wait below only passes once
        // start creates a new one.
        if (lab.getRide("r1") != null) {
            lab.deleteRide(lab.getRide("r1"));
        }
        maps.findViewById(R.id.startButton).performClick();
        // Start must send state_id 2 to the callable.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().contains("\"state_id\":2"));
        Host.waitFor(() -> lab.getRide("r1") != null);
        // At start the screen shows the initial amount 500 as "500.00", with 0 km and 0 min, and
        // the same amount is written under the trip's taximeter node.
        assertEquals("500.00", text(maps, R.id.rideInfo));
        assertEquals("0", text(maps, R.id.kmText));
        assertEquals("0", text(maps, R.id.minText));
        assertEquals(500.0, ((Number) read("tenants/t1/viajes/r1/taximeter/amount")).doubleValue(), 0);

        trip().child("estado").setValue(2);
        Host.idle();
        TaximeterEntity ride = lab.getRide("r1");
        // The shown amount applies the 10% discount: 800 becomes 720.00. 125 s shows as "2" whole
        // minutes, and 1530 m shows as 1.53 km.
        ride.amount = 800;
        ride.seconds = 125;
        ride.meters = 1530;
        EventBus.getDefault().post(new AmountEvent(ride));
        Host.idle();
        assertEquals("720.00", text(maps, R.id.rideInfo));
        assertEquals("2", text(maps, R.id.minText));
        // The expected km text is built with the same %.2f format, so it follows the default
        // locale's decimal separator just as the screen does.
        assertEquals(String.format("%.2f", 1.53f), text(maps, R.id.kmText));

        reply("{\"data\":{\"result\":true}}");
        maps.findViewById(R.id.finalizeButton).performClick();
        // Finalize must send state_id 1 and then open the ticket for r1.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().contains("\"state_id\":1"));
        Intent ticket = next(maps);
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("r1", ticket.getStringExtra("rideId"));
    }

    @Test
    public void arrivalNoticeAndChatReachTheRider() throws Exception {
        MapsActivity maps = open(4);
        maps.findViewById(R.id.arrivedButton).performClick();
        Host.idle();
        // The rider uid goes under a generated key, so only the values are compared.
        assertEquals(List.of("rider1"), new ArrayList<>(((Map<?, ?>) read("tenants/t1/notificar")).values()));
        assertEquals(maps.getString(R.string.notificacion_enviada), ShadowToast.getTextOfLatestToast());

        // A conversation message for ride r1 must raise the chat button count to "CHAT (1)".
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("type", "conversation").addData("rideId", "r1").addData("conversationId", "r1")
                .addData("displayName", "Ana").addData("displayMessage", "Ya bajo").build());
        Host.idle();
        assertEquals("CHAT (1)", text(maps, R.id.chatButton));
        maps.findViewById(R.id.chatButton).performClick();
        Intent chat = next(maps);
        assertEquals(MessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("r1", chat.getStringExtra("conversationId"));
        assertEquals("r1", chat.getStringExtra("rideId"));
        assertEquals("Ana", chat.getStringExtra("displayName"));
        // userId comes from the trip's uid field that open wrote, not from the message.
        assertEquals("rider1", chat.getStringExtra("userId"));
    }

    @Test
    public void navigateCallAndDetailsStartTheirIntents() {
        MapsActivity maps = open(4);
        maps.findViewById(R.id.navigateButton).performClick();
        // The navigation URI uses the trip's lat and lng from open, with six decimal places.
        assertEquals("google.navigation:q=-34.600000,-58.400000", next(maps).getDataString());
        maps.findViewById(R.id.callButton).performClick();
        Intent call = next(maps);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the telephone field "555" written by open.
        assertEquals("tel:555", call.getDataString());
        maps.findViewById(R.id.right_button).performClick();
        Intent details = next(maps);
        assertEquals(RideDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Ride details receive the Trip as a serializable extra whose viaje id is r1.
        assertEquals("r1", ((Trip) details.getSerializableExtra("ride")).getViaje_id());
    }

    @Test
    public void panicLongPressAlertsAndZelloTalks() throws Exception {
        // A package named com.loudtalks is installed so the push-to-talk button has something to
        // talk to.
        PackageInfo zello = new PackageInfo();
        zello.packageName = "com.loudtalks";
        shadowOf(Host.context().getPackageManager()).installPackage(zello);
        // Token and position in prefs are expected to be copied into the panic alert.
        prefs.updateToken("tok");
        prefs.updateLatitude(-34.6);
        prefs.updateLongitude(-58.4);
        Talk talk = new Talk();
        EventBus.getDefault().register(talk);
        MapsActivity maps = open(0);

        maps.findViewById(R.id.panicButton).performLongClick();
        // The alert is read only after the main looper clock has moved one second past the long
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.idle();
        Map<?, ?> alerts = (Map<?, ?>) read("tenants/t1/antipanico");
        // Alerts are stored under generated keys, so the first value is taken.
        Map<?, ?> alert = (Map<?, ?>) alerts.values().iterator().next();
        assertEquals("Juan Pérez", alert.get("chofer_nombre"));
        assertEquals("u1", alert.get("chofer_uid"));
        assertEquals("12", alert.get("movil_id"));
        assertEquals("tok", alert.get("token"));
        assertEquals(-34.6, ((Number) alert.get("lat")).doubleValue(), 0);
        assertEquals(-58.4, ((Number) alert.get("lng")).doubleValue(), 0);
        assertTrue(((Number) alert.get("timestamp")).longValue() > 0);
        // The long press also posts one pressed push-to-talk event.
        assertEquals(List.of(true), talk.pressed);

        maps.findViewById(R.id.zelloButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        maps.findViewById(R.id.zelloButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.idle();
        // A touch down and a touch up on the push-to-talk button add a pressed event and then a
        // released one after the earlier true.
        assertEquals(List.of(true, true, false), talk.pressed);
        EventBus.getDefault().unregister(talk);
    }

    /** Collects the push-to-talk events. */
    public static class Talk {
        /**
         * Events are kept in the order they arrive, so tests can compare exact sequences.
         */
        final List<Boolean> pressed = new ArrayList<>();

        @Subscribe
        public void on(ZelloEvent event) {
            pressed.add(event.isPressed());
        }
    }

    /**
     * Opens the map screen for driver u1 on vehicle 12 of tenant t1 (or the tenant in prefs), with
     * trip r1 in the given estado under viajes_moviles (none for 0), and hands it a map.
     */
    static MapsActivity open(int estado) {
        // The tenant is read from prefs, so a test that changes it first gets its data under that
        // tenant.
        String tenant = prefs.getTenant();
        FirebaseDatabase.getInstance().getReference().child("tenants").child(tenant)
                .child("moviles").child("12").child("choferUid").setValue("u1");
        // Only an estado above 0 writes trip r1; every test trip has rider uid rider1, phone 555
        // and position -34.6, -58.4.
        if (estado > 0) {
            Map<String, Object> trip = new HashMap<>();
            trip.put("estado", estado);
            trip.put("nombre", "Ana");
            trip.put("direccion", "Calle 1");
            trip.put("uid", "rider1");
            trip.put("telephone", "555");
            trip.put("lat", -34.6);
            trip.put("lng", -58.4);
            trip().setValue(trip);
        }
        MapsActivity maps = Host.launch(MapsActivity.class, null);
        // A screen that finishes during launch is not recorded, so close skips stopping it.
        shown = maps.isFinishing() ? null : maps;
        // Every call on these factory mocks returns further mocks, which lets markers, icons and
        // camera updates be built without a real map.
        BitmapDescriptorFactory.zza(mock(zzi.class, RETURNS_MOCKS));
        CameraUpdateFactory.zza(mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS));
        IGoogleMapDelegate delegate = mock(IGoogleMapDelegate.class, RETURNS_MOCKS);
        try {
            // Each added marker's zzi() returns the position from the MarkerOptions passed in, so
            // code that reads a marker's position back gets real coordinates.
            when(delegate.addMarker(any())).thenAnswer(call -> {
                zzx marker = mock(zzx.class);
                when(marker.zzi()).thenReturn(call.<MarkerOptions>getArgument(0).getPosition());
                return marker;
            });
        } catch (android.os.RemoteException e) {
            // The delegate method declares RemoteException, so it is wrapped; a mock never
            // actually throws it.
            throw new IllegalStateException(e);
        }
        // The map is handed over only after launch, and onMapLoaded follows onMapReady, before the
        // looper is idled.
        maps.onMapReady(new GoogleMap(delegate));
        maps.onMapLoaded();
        Host.idle();
        return maps;
    }

    /** Stops and destroys the screen, so that its listeners leave the shared stand-ins. */
    static void close() throws Exception {
        if (shown != null) {
            // The screen is stopped before it is destroyed, so both lifecycle steps run and remove
            // its listeners.
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(shown);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shown);
        }
        shown = null;
        // setUp always assigns the server, so it is shut down even when no screen was recorded.
        server.shutdown();
    }

    /**
     * Trip r1 for vehicle 12 under the current tenant; open writes it, and tests update it.
     */
    static com.google.firebase.database.DatabaseReference trip() {
        return FirebaseDatabase.getInstance().getReference().child("tenants").child(prefs.getTenant())
                .child("viajes_moviles").child("12").child("r1");
    }

    /** Queues the callables server's next answer. */
    static void reply(String result) {
        // The body is wrapped as {"result": ...}, so reply("{\"data\":{\"result\":true}}") is
        // served as {"result":{"data":{"result":true}}}.
        server.enqueue(new MockResponse().setBody("{\"result\":" + result + "}"));
    }

    static Object read(String path) {
        Task<DataSnapshot> task = FirebaseDatabase.getInstance().getReference(path).get();
        // The looper is idled so the get task completes before getResult, which throws on an
        // unfinished task.
        Host.idle();
        return task.getResult().getValue();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity started next, waiting for work on other threads. */
    static Intent next(Activity activity) {
        // A one-element array lets the lambda keep the intent it consumed, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Fails the test if the wait ends without any started intent.
        assertNotNull(next[0]);
        return next[0];
    }
}
