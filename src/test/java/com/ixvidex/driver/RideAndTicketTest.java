/*
 * Tests the ride-details screen's layout and reassign button, and the ticket screen for a stored
 * taximeter ride. setUp resets Host and signs in driver drv17 for tenant t17 and vehicle 21.
 * openRide builds a Trip with fixed text fields and a given estado, and launches
 * RideDetailsActivity with that trip as the "ride" extra. Each test that uses the reassign
 * callable creates its own mock server, queues one answer and shuts the server down itself. The
 * ticket tests store a TaximeterEntity through TaximeterLab before they launch TicketActivity with
 * its rideId.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.rooms.TaximeterEntity;
import com.ixvidex.driver.rooms.TaximeterLab;
import com.ixvidex.driver.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Ride details with reassign, and the ticket of a finished taximeter ride. */
@RunWith(RobolectricTestRunner.class)
public class RideAndTicketTest {

    @Before
    public void setUp() {
        Host.reset();
        Host.signIn("drv17", "t17", "21");
    }

    /**
     * Only estado varies between callers: 2 is used for the layout check and 4 for reassign.
     */
    private static RideDetailsActivity openRide(int estado) {
        Trip trip = new Trip();
        trip.setViaje_id("v-1");
        trip.setNombre("Ana");
        trip.setDireccion("Mitre 100");
        trip.setComentarios("timbre 2");
        trip.setDestinationAddress("Sarmiento 5");
        trip.setEstado(estado);
        return Host.launch(RideDetailsActivity.class,
                new Intent(Host.context(), RideDetailsActivity.class).putExtra("ride", trip));
    }

    @Test
    public void occupiedRideShowsNameOriginCommentAndDestination() {
        RideDetailsActivity screen = openRide(2);
        assertEquals("Ana", screen.getSupportActionBar().getTitle());
        // The origin line joins the address and the comment with a comma and no space.
        assertEquals("Mitre 100,timbre 2", ((TextView) screen.findViewById(R.id.originAddress)).getText().toString());
        // With estado 2 the destination row is expected to be visible and to show the destination
        // address.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.destinationLayout).getVisibility());
        assertEquals("Sarmiento 5", ((TextView) screen.findViewById(R.id.destinationAddress)).getText().toString());
    }

    @Test
    public void reassignRejectsTheRideThroughTheCallable() throws Exception {
        MockWebServer server = Host.callables();
        server.enqueue(new MockResponse().setBody("{\"result\": {\"rechazado\": true}}"));
        PrefsUtil prefs = new PrefsUtil(Host.context());
        prefs.updateConnection(true);
        // The reassign-button pref is set only in this test; the refusal test leaves it unset.
        prefs.updateRassignButtonEnabled(true);
        RideDetailsActivity screen = openRide(4);
        screen.findViewById(R.id.reasignButton).performClick();
        // The callable answers off the main thread, so the test waits for the screen to finish
        // before it checks the request and the toast.
        Host.waitFor(screen::isFinishing);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath().endsWith("/httpOnCallConductoresViajeV3RechazarViaje"));
        // The request must go to the reject-ride callable and carry the trip's viaje_id v-1.
        assertTrue(request.getBody().readUtf8().contains("\"viaje_id\":\"v-1\""));
        assertEquals(screen.getString(R.string.viaje_reasignado), ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void reassignRefusedByTheServerKeepsTheRide() throws Exception {
        MockWebServer server = Host.callables();
        server.enqueue(new MockResponse().setBody("{\"result\": {\"rechazado\": false}}"));
        new PrefsUtil(Host.context()).updateConnection(true);
        RideDetailsActivity screen = openRide(4);
        screen.findViewById(R.id.reasignButton).performClick();
        // A refusal does not close the screen, so the wait ends on any toast, which must be the
        // error message.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.occurrio_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        server.shutdown();
    }

    @Test
    public void reassignWithoutConnectionOnlyWarns() {
        // With no connection, the click only shows the no-connection toast; no server is created.
        new PrefsUtil(Host.context()).updateConnection(false);
        RideDetailsActivity screen = openRide(4);
        screen.findViewById(R.id.reasignButton).performClick();
        Host.idle();
        assertEquals(screen.getString(R.string.sin_conexion), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void ticketShowsTheStoredRide() {
        // Worked values: 200 with a 10% discount gives a total of 180.00; 2350 m shows as "2.35
        // km"; 119 s shows as "1 min" in whole minutes.
        TaximeterEntity ride = new TaximeterEntity("r-18");
        ride.amount = 200;
        ride.meters = 2350;
        ride.seconds = 119;
        ride.discount = 10;
        ride.initialAmount = 50;
        TaximeterLab.get(Host.context()).addRide(ride);
        TicketActivity ticket = Host.launch(TicketActivity.class,
                new Intent(Host.context(), TicketActivity.class).putExtra("rideId", "r-18"));
        assertEquals("$200.00", text(ticket, R.id.amoutText));
        assertEquals("2.35 km", text(ticket, R.id.kmText));
        assertEquals("1 min", text(ticket, R.id.minText));
        assertEquals("10%", text(ticket, R.id.discountText));
        assertEquals("180.00", text(ticket, R.id.totalText));

        // Turning the device makes the screen again; the ride is still there to show.
        ActivityController<TicketActivity> turned = Robolectric.buildActivity(TicketActivity.class,
                new Intent(Host.context(), TicketActivity.class).putExtra("rideId", "r-18")).setup();
        turned.recreate();
        Host.idle();
        assertEquals("$200.00", text(turned.get(), R.id.amoutText));
        assertNotNull(TaximeterLab.get(Host.context()).getRide("r-18"));
    }

    @Test
    public void ticketOfUnknownRideShowsError() {
        // An id with no stored ride must produce the error toast.
        TicketActivity ticket = Host.launch(TicketActivity.class,
                new Intent(Host.context(), TicketActivity.class).putExtra("rideId", "none"));
        assertEquals(ticket.getString(R.string.occurrio_error), ShadowToast.getTextOfLatestToast());
    }

    private static String text(TicketActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
