/*
 * Robolectric tests for the Maps screen. They cover its vehicle ownership check at start, the trip
 * states fed from tenants/demo/viajes_moviles/12, the status toggle, offer accept and reject
 * through callables, and trip start with its distance check and passenger confirmation. setUp
 * signs in u1 as the driver recorded on vehicle 12 and grants location and phone permissions. It
 * also seeds prefs as connected, with status 1 and details visible. open() builds a screen and
 * hands it a mocked map. answer() pairs one queued callable reply with one action and returns what
 * the app sent. tearDown destroys every screen that open() recorded.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvidex.driver.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The Maps screen's startup gate, trip feed, status toggle, offer and trip start. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * The Realtime Database node of tenant "demo" that the tests write trips and vehicle data
     * under.
     */
    private DatabaseReference tenant;
    private PrefsUtil prefs;
    private MockWebServer server;
    /**
     * Each screen opened by open(), so tearDown can destroy it.
     */
    private final List<ActivityController<MapsActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        Host.reset();
        Host.signIn("u1", "demo", "12");
        // Granted up front so the screen does not stop to ask for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // Mockito mocks made with RETURNS_MOCKS answer each call with another mock instead of
        // null.
        BitmapDescriptorFactory.zza(mock(zzi.class, RETURNS_MOCKS));
        CameraUpdateFactory.zza(mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS));
        prefs = new PrefsUtil(Host.context());
        // Connected, so the status button sends a request. Status 1 is the state from which a
        // click sends state_id 2.
        prefs.updateConnection(true);
        prefs.updateStatus(1);
        prefs.updateVisibilityDetails(true);
        // Called after Host.reset, because reset clears the prefs this writes the emulator host
        // and port into.
        server = Host.callables();
        tenant = FirebaseDatabase.getInstance().getReference().child("tenants").child("demo");
        // Marks u1, the signed-in user, as the driver of vehicle 12, so open() passes the startup
        // check.
        tenant.child("moviles/12/choferUid").setValue("u1");
    }

    /** Stops the screens each test opened, so their listeners on the shared stand-ins go with them. */
    @After
    public void tearDown() throws IOException {
        // Destroying each screen removes its listeners, so they do not react to data written by
        // the next test.
        for (ActivityController<MapsActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** Opens the screen as Host.launch does, keeping its controller, and hands it a loaded map. */
    private MapsActivity open() {
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        opened.add(controller);
        MapsActivity maps = controller.get();
        // The map callbacks are called directly with a GoogleMap over a mocked delegate.
        maps.onMapReady(new GoogleMap(mock(IGoogleMapDelegate.class, RETURNS_MOCKS)));
        maps.onMapLoaded();
        Host.idle();
        return maps;
    }

    /**
     * setValue replaces the whole trip node. An offer therefore drops any ride_detail or aceptado
     * written before it. Estado 3 shows the offer and 4 the pickup.
     */
    private void offer(int estado) {
        Map<String, Object> trip = new HashMap<>();
        trip.put("estado", estado);
        trip.put("direccion", "Av. Siempreviva 742");
        trip.put("nombre", "Ana");
        trip.put("uid", "r1");
        trip.put("telephone", "555");
        trip.put("lat", -34.6);
        trip.put("lng", -58.4);
        tenant.child("viajes_moviles/12/v1").setValue(trip);
        Host.idle();
    }

    /**
     * Writes the passenger's answer for trip v1 without running the looper. The callers idle
     * afterwards, or answer() does.
     */
    private void confirmation(String status) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("status", status);
        FirebaseFirestore.getInstance().collection("tenants").document("demo")
                .collection("pending_occupy_confirmations").document("v1").set(doc);
    }

    /**
     * Answers the next callable with {"result": result}, runs the looper until done holds and
     * returns the data the app sent, with the callable's name under "fn".
     */
    private JSONObject answer(String result, Runnable action, BooleanSupplier done) throws Exception {
        // Only the next request gets this reply, wrapped as {"result": ...}.
        server.enqueue(new MockResponse().setBody("{\"result\":" + result + "}"));
        action.run();
        Host.idle();
        // The request is taken before waiting on done, so the body checked is the one this action
        // sent.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        Host.waitFor(done);
        // The callable name is the path after its last slash. For example,
        // ".../httpOnCallDriversStateChangeV2" gives "httpOnCallDriversStateChangeV2".
        return new JSONObject(request.getBody().readUtf8()).getJSONObject("data")
                .put("fn", request.getPath().substring(request.getPath().lastIndexOf('/') + 1));
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(MapsActivity maps, int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" while the latest dialog is closed. It throws if no dialog has been shown yet.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    @Test
    public void startupGateKeepsOwnerClaimsEmptyAndSignsOutOthers() {
        assertFalse(open().isFinishing());

        // An empty driver uid: the screen claims the vehicle, writing u1 and choferAsignado true.
        tenant.child("moviles/12/choferUid").setValue("");
        open();
        assertEquals("u1", MapsTaximeterTest.read("tenants/demo/moviles/12/choferUid"));
        assertEquals(true, MapsTaximeterTest.read("tenants/demo/moviles/12/choferAsignado"));

        // Another user's uid: the screen finishes and starts LoginActivity.
        tenant.child("moviles/12/choferUid").setValue("other");
        MapsActivity taken = open();
        Intent next = shadowOf(taken).getNextStartedActivity();
        assertTrue(taken.isFinishing());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tripFeedDrivesOfferPickupOccupiedAndDisabledStates() {
        MapsActivity maps = open();
        offer(3);
        assertEquals("Av. Siempreviva 742", text(maps, R.id.address));
        assertTrue(shown(maps, R.id.acceptButton) && shown(maps, R.id.rejectButton));
        assertFalse(shown(maps, R.id.startButton));

        // Estado 4, the pickup: accept goes away, and start, call, chat and navigate show.
        tenant.child("viajes_moviles/12/v1/estado").setValue(4);
        Host.idle();
        assertFalse(shown(maps, R.id.acceptButton));
        assertTrue(shown(maps, R.id.startButton) && shown(maps, R.id.callButton));
        assertTrue(shown(maps, R.id.chatButton) && shown(maps, R.id.navigateButton));

        // ride_detail is written before estado 2, so the occupied state's card shows the price
        // when it appears.
        Map<String, Object> detail = new HashMap<>();
        detail.put("price", "1500");
        tenant.child("viajes_moviles/12/v1/ride_detail").setValue(detail);
        tenant.child("viajes_moviles/12/v1/estado").setValue(2);
        Host.idle();
        assertFalse(shown(maps, R.id.startButton));
        assertTrue(shown(maps, R.id.finalizeButton) && shown(maps, R.id.rideDetailCard));
        assertEquals("1500", text(maps, R.id.rideDetailPrice));

        // Estado 12 shows the disabled-vehicle message.
        tenant.child("viajes_moviles/12/v1/estado").setValue(12);
        Host.idle();
        assertTrue(shown(maps, R.id.disableText));
        assertEquals(maps.getString(R.string.vehiculo_deshabilitado_mensaje), text(maps, R.id.disableText));
    }

    @Test
    public void statusToggleSendsStateAndShowsErrorsAndNoConnection() throws Exception {
        MapsActivity maps = open();
        View button = maps.findViewById(R.id.updateStateButton);
        // Nothing follows the reply, so done is true at once. From status 1 a click sends state_id
        // 2.
        JSONObject sent = answer("{\"data\":{\"result\":true}}", button::performClick, () -> true);
        assertEquals("httpOnCallDriversStateChangeV2", sent.getString("fn"));
        assertEquals(2, sent.getInt("state_id"));

        // A long click sends state_id 7. An error reply shows its message as a toast, closes the
        // progress dialog and leaves the state text at "Estás libre".
        sent = answer("{\"error\":{\"message\":\"Tiene deuda\"}}", button::performLongClick,
                () -> "Tiene deuda".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, sent.getInt("state_id"));
        assertEquals("Tiene deuda", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextSwitcher state = maps.findViewById(R.id.textSwitcher);
        assertEquals("Estás libre", ((TextView) state.getCurrentView()).getText().toString());

        // A refusal without a message also takes the progress dialog down.
        answer("{\"data\":{\"result\":false}}", button::performClick, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Offline, the click shows sin_conexion and sends nothing, so the count stays at the three
        // answered calls.
        prefs.updateConnection(false);
        button.performClick();
        Host.idle();
        assertEquals(maps.getString(R.string.sin_conexion), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void offerAcceptStoresTripOrReportsReassignAndRejectReassigns() throws Exception {
        MapsActivity maps = open();
        offer(3);
        View accept = maps.findViewById(R.id.acceptButton);
        // aceptado false means someone else took the trip: a toast shows, and no trip id is
        // stored.
        JSONObject sent = answer("{\"aceptado\":false}", accept::performClick,
                () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("httpOnCallConductoresViajeV3AceptarViaje", sent.getString("fn"));
        assertEquals("v1", sent.getString("viaje_id"));
        assertEquals(maps.getString(R.string.viaje_fue_reasignado), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getTrip());

        // On aceptado true, the app stores v1 and writes estado 4 and aceptado true on the trip,
        // and estado/s 4 on the vehicle.
        answer("{\"aceptado\":true}", accept::performClick, () -> !prefs.getTrip().isEmpty());
        assertEquals("v1", prefs.getTrip());
        assertEquals(4L, MapsTaximeterTest.read("tenants/demo/viajes_moviles/12/v1/estado"));
        assertEquals(true, MapsTaximeterTest.read("tenants/demo/viajes_moviles/12/v1/aceptado"));
        assertEquals(4L, MapsTaximeterTest.read("tenants/demo/moviles/12/estado/s"));

        View reject = maps.findViewById(R.id.rejectButton);
        // rechazado false shows the generic error and leaves the trip at estado 4.
        answer("{\"rechazado\":false}", reject::performClick,
                () -> maps.getString(R.string.occurrio_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(maps.getString(R.string.occurrio_error), ShadowToast.getTextOfLatestToast());
        assertEquals(4L, MapsTaximeterTest.read("tenants/demo/viajes_moviles/12/v1/estado"));

        // rechazado true removes the trip node, so reading it gives null.
        sent = answer("{\"rechazado\":true}", reject::performClick,
                () -> maps.getString(R.string.viaje_reasignado).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("httpOnCallConductoresViajeV3RechazarViaje", sent.getString("fn"));
        assertEquals(maps.getString(R.string.viaje_reasignado), ShadowToast.getTextOfLatestToast());
        assertNull(MapsTaximeterTest.read("tenants/demo/viajes_moviles/12/v1"));
    }

    @Test
    public void startChecksDistanceThenWaitsForPassengerConfirmation() throws Exception {
        // The tenant's driver_app config turns on the rider-distance check with a 100 m limit.
        Map<String, Object> config = new HashMap<>();
        config.put("check_rider_location", true);
        config.put("meters_to_occupy", 100);
        FirebaseFirestore.getInstance().collection("tenants").document("demo")
                .collection("config").document("driver_app").set(config);
        MapsActivity maps = open();
        offer(3);
        answer("{\"aceptado\":true}", maps.findViewById(R.id.acceptButton)::performClick,
                () -> !prefs.getTrip().isEmpty());
        // After accepting, the trip is rewritten as a pickup (estado 4), so the start button
        // shows.
        offer(4);
        View start = maps.findViewById(R.id.startButton);

        // Prefs hold no driver position yet, so start shows the 100 m notice and sends nothing.
        // The count stays at 1, the accept.
        start.performClick();
        Host.idle();
        assertEquals(String.format(maps.getString(R.string.aviso_ocupar), 100), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, server.getRequestCount());

        // The driver is placed exactly at the trip's coordinates, 0 m away, inside the 100 m
        // limit.
        prefs.updateLatitude(-34.6);
        prefs.updateLongitude(-58.4);
        // A reply that asks the passenger to confirm within 30 seconds. The screen shows a
        // countdown dialog.
        String pending = "{\"data\":{\"result\":true,\"pending_confirmation\":true,\"expires_in\":30}}";
        JSONObject sent = answer(pending, start::performClick, () -> dialogMessage().contains("segundos"));
        assertEquals(2, sent.getInt("state_id"));
        assertEquals("v1", sent.getString("ride_id"));
        assertTrue(dialogMessage().startsWith("El pasajero debe confirmar"));

        // The passenger's confirmation alone makes the app call the state change again with
        // state_id 2 and close the dialog.
        sent = answer("{\"data\":{\"result\":true}}", () -> confirmation("confirmed"), () -> true);
        assertEquals(2, sent.getInt("state_id"));
        assertEquals("", dialogMessage());

        confirmation("pending");
        answer(pending, start::performClick, () -> dialogMessage().contains("segundos"));
        // A rejection closes the dialog with a toast and sends nothing. The four requests are the
        // accept, the pending start, the confirmed start and the second pending start.
        confirmation("rejected");
        Host.idle();
        assertEquals("", dialogMessage());
        assertEquals("El pasajero rechazó el inicio del viaje.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.getRequestCount());

        // Leaving the screen while waiting ends the wait: neither the timer nor a later
        // confirmation calls the server again.
        confirmation("pending");
        answer(pending, start::performClick, () -> dialogMessage().contains("segundos"));
        // Taken out of opened so tearDown does not destroy it a second time.
        opened.remove(0).pause().stop().destroy();
        // Runs the main looper past the 30-second expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        confirmation("confirmed");
        Host.idle();
        // null means no request reached the server within 2 seconds.
        assertNull(server.takeRequest(2, TimeUnit.SECONDS));
    }
}
