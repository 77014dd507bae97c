/*
 * Checks the map screen's drawer, balance and top-up dialogs, sign-out, notification bell, GPS and
 * connection dialogs, update and tutorial dialogs, and fare thermometer. It shares
 * MapsTaximeterTest's static fixture: setUp runs that class's setUp to fill the shared prefs and
 * server, open launches the screen, and tearDown calls close. Each callable answer must be queued
 * with reply before the click that sends the request, because the mock server answers requests in
 * queue order. The helper select runs a drawer item and then idles the main looper so that posted
 * work finishes before the asserts.
 */
package com.ixvidex.driver;

import static com.ixvidex.driver.MapsTaximeterTest.next;
import static com.ixvidex.driver.MapsTaximeterTest.open;
import static com.ixvidex.driver.MapsTaximeterTest.prefs;
import static com.ixvidex.driver.MapsTaximeterTest.read;
import static com.ixvidex.driver.MapsTaximeterTest.reply;
import static com.ixvidex.driver.MapsTaximeterTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvidex.driver.services.MessagingService;
import com.ixvidex.driver.services.PermanentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Drawer (screens, header, balance, top-up, sign-out), bell, dialogs, thermometer. */
@RunWith(RobolectricTestRunner.class)
public class MapsDrawerTest {

    /**
     * Only this instance's setUp is used, because the fixture keeps its state in static fields
     * that open, reply, read and next read directly.
     */
    private final MapsTaximeterTest host = new MapsTaximeterTest();

    @Before
    public void setUp() {
        // This must run before any test body, since it assigns the static prefs and server that
        // every helper here relies on.
        host.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Stops and destroys the screen that open recorded, then shuts the server that setUp
        // created.
        MapsTaximeterTest.close();
    }

    @Test
    public void drawerItemsOpenTheirScreensUnderTheDriversHeader() throws Exception {
        // Estado 0 writes no trip, so the screen opens with the vehicle assigned and no ride.
        MapsActivity maps = open(0);
        ((DrawerLayout) maps.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        View header = ((NavigationView) maps.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Juan Pérez", text(header, R.id.displayName));
        assertEquals("#12", text(header, R.id.displayVehicle));
        // The version label is "v" followed by the installed versionName, so the expected value is
        // read from the package manager.
        assertEquals("v" + maps.getPackageManager().getPackageInfo(maps.getPackageName(), 0).versionName,
                text(header, R.id.displayVersion));
        // Map.of rejects duplicate keys and has no fixed order, so each item is checked against
        // the intent it starts rather than against a position.
        Map<Integer, Class<?>> screens = Map.of(R.id.nav_account, ProfileActivity.class,
                R.id.nav_contact, ContactsActivity.class, R.id.nav_notifications, NotificationActivity.class,
                R.id.nav_rides, HistorialActivity.class, R.id.nav_settings, SettingsActivity.class);
        for (Map.Entry<Integer, Class<?>> item : screens.entrySet()) {
            select(maps, item.getKey());
            // next consumes one started intent, so every item must start exactly one screen or the
            // pairing shifts for the items after it.
            assertEquals(item.getValue().getName(), next(maps).getComponent().getClassName());
        }
        select(maps, R.id.nav_tutorial);
        // The tutorial item must open the link held in a string resource as the intent data.
        assertEquals(maps.getString(R.string.link_tutorial_youtube), next(maps).getDataString());
        select(maps, R.id.nav_suggetion);
        // For the suggestion item, only the ACTION_VIEW action is checked.
        assertEquals(Intent.ACTION_VIEW, next(maps).getAction());
    }

    @Test
    public void balanceShowsRedWhenNegativeAndTopUpOpensThePaymentLink() throws Exception {
        // The balance pref is set before open so it is already in place when the screen starts.
        prefs.updateAccountBalance(true);
        MapsActivity maps = open(0);
        // The answer is queued before the item is selected, so the balance callable finds it
        // waiting.
        reply("{\"data\":{\"balance\":-50}}");
        select(maps, R.id.nav_account_balance);
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().endsWith("/httpOnCallGetVehicleAccountState"));
        // The callable answer arrives off the main thread, so the wait continues until the latest
        // dialog contains the balance view.
        AlertDialog balance = dialog(() -> ShadowDialog.getLatestDialog().findViewById(R.id.balance) != null);
        TextView amount = balance.findViewById(R.id.balance);
        // A balance of -50 is expected as "$-50,00", with a comma decimal separator, and shown in
        // red because it is negative.
        assertEquals("$-50,00", amount.getText().toString());
        assertEquals(maps.getColor(R.color.colorRed), amount.getCurrentTextColor());

        // The negative button of the balance dialog opens the top-up dialog, which becomes the
        // latest dialog.
        balance.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        AlertDialog topUp = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) topUp.findViewById(R.id.editTextMonto)).setText("1500");
        // The payment answer is queued before the positive click, and its init_point is expected
        // back as the data of the next started intent.
        reply("{\"data\":{\"init_point\":\"https://pay.example.com/p/1\"}}");
        topUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        String payment = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
        // The typed "1500" must reach the callable as the number 1500, not as a quoted string.
        assertTrue(payment.contains("\"amount\":1500"));
        assertEquals("https://pay.example.com/p/1", next(maps).getDataString());
    }

    @Test
    public void signOutWaitsForTheTripThenFreesTheVehicle() throws Exception {
        // With trip r1 still in prefs, sign-out is refused with a toast and nothing is sent.
        prefs.updateTrip("r1");
        MapsActivity maps = open(0);
        select(maps, R.id.nav_signout);
        assertEquals(maps.getString(R.string.finalizar_viaje_cerrar_sesion), ShadowToast.getTextOfLatestToast());

        // Once the trip is cleared, the second sign-out goes through and must send state_id 7.
        prefs.updateTrip("");
        reply("{\"data\":{\"result\":true}}");
        select(maps, R.id.nav_signout);
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().contains("\"state_id\":7"));
        assertEquals(LoginActivity.class.getName(), next(maps).getComponent().getClassName());
        assertTrue(maps.isFinishing());
        // open wrote choferUid u1 to this node, so an exact one-entry map shows that value is gone
        // and only choferAsignado false remains.
        assertEquals(Collections.singletonMap("choferAsignado", false), read("tenants/t1/moviles/12"));
    }

    @Test
    public void bellShowsUnreadNotificationsWithATooltip() {
        MapsActivity maps = open(0);
        // The message is delivered straight to the service's onMessageReceived with type
        // notification.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("type", "notification").addData("title", "Aviso").addData("message", "Hola").build());
        Host.idle();
        // One message raises the unread badge count to 1.
        assertEquals(1, prefs.getInt("badge_notification"));
        // The tooltip is the latest popup window on the application, and its text carries the
        // unread count.
        TextView tip = (TextView) shadowOf((Application) Host.context()).getLatestPopupWindow().getContentView();
        assertEquals("Tiene 1 mensaje sin leer", tip.getText().toString());
    }

    @Test
    public void lostConnectionAndGpsOffShowTheirDialogs() {
        // GPS is turned off before open, so the GPS dialog is the latest dialog once the screen is
        // up.
        LocationManager location = (LocationManager) Host.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapsActivity maps = open(0);
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(maps.getString(R.string.message_gps), text(gps, android.R.id.message));
        // The positive button starts a settings screen, and the result is then delivered back to
        // the activity.
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Result code 0 equals RESULT_CANCELED; with GPS still off, a second dialog asking to
        // enable GPS is expected.
        shadowOf(maps).receiveResult(shadowOf(maps).getNextStartedActivity(), 0, null);
        Host.idle();
        assertEquals("Necesitamos que actives el GPS de tu dispositivo.",
                text(ShadowDialog.getLatestDialog(), android.R.id.message));

        // The connection dialog is expected to appear only while PermanentService exists to
        // receive the broadcast, so it is created here and destroyed at the end.
        ServiceController<PermanentService> service = Robolectric.buildService(PermanentService.class).create();
        ConnectivityManager network = (ConnectivityManager) Host.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which should set the connection pref to false
        // and show the "check your connection" dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        Host.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        assertFalse(prefs.getConnection());
        assertEquals("Comprueba tu conexión", title(ShadowDialog.getLatestDialog()));
        service.destroy();
    }

    @Test
    public void updateNagAndTutorialFollowTheirPrefs() {
        // With a minimum version of Integer.MAX_VALUE, any installed version counts as outdated,
        // so the update dialog is expected.
        prefs.updateTimestampUpdate(System.currentTimeMillis() - 1000);
        prefs.updateVersionMin(Integer.MAX_VALUE);
        prefs.putBoolean("tutorial_new_ui", false);
        MapsActivity maps = open(0);
        // All shown dialogs are searched because the tutorial dialog is opened after the update
        // dialog and ends up as the latest.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
                && maps.getString(R.string.dialog_update_title).equals(title(shown))));
        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(maps.getString(R.string.dialog_tutorial_title), title(tutorial));
        // The neutral button must record that the tutorial was seen.
        tutorial.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(prefs.getBoolean("tutorial_new_ui"));
        // A second onMapLoaded must not open the tutorial again, so the latest dialog stays the
        // same instance.
        maps.onMapLoaded();
        Host.idle();
        assertEquals(tutorial, ShadowDialog.getLatestDialog());
    }

    @Test
    public void remisoesteShowsTheFareThermometer() {
        // open reads the tenant from prefs, so the vehicle and the fare data both live under
        // remisoeste.
        prefs.updateTenant("remisoeste");
        // A multiplier of 1.2 is expected to show ALTA; changing it to 0.9 must switch the label
        // to BAJA after idling, so the screen has to follow live updates.
        FirebaseFirestore.getInstance().collection("tenants").document("remisoeste").collection("agreed-fare")
                .document("current").set(Collections.singletonMap("rate_multiplier_oeste_x", 1.2));
        MapsActivity maps = open(0);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.thermometerCard).getVisibility());
        assertEquals("ALTA", text(maps.findViewById(R.id.thermometerCard), R.id.thermometerLabel));
        FirebaseFirestore.getInstance().collection("tenants").document("remisoeste").collection("agreed-fare")
                .document("current").set(Collections.singletonMap("rate_multiplier_oeste_x", 0.9));
        Host.idle();
        assertEquals("BAJA", text(maps.findViewById(R.id.thermometerCard), R.id.thermometerLabel));
    }

    /**
     * Runs the drawer item through the NavigationView menu with no flags, then idles the main
     * looper so that dialogs and started screens exist before the caller asserts.
     */
    private static void select(MapsActivity maps, int item) {
        Menu menu = ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(item, 0);
        Host.idle();
    }

    /**
     * Waits until a dialog exists and the caller's condition also holds, then returns that latest
     * dialog as an AlertDialog.
     */
    private static AlertDialog dialog(java.util.function.BooleanSupplier shown) {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && shown.getAsBoolean());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The Dialog overload is needed because a Dialog is not a View; both overloads cast the found
     * view to TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * An AlertDialog title sits in appcompat's alertTitle view, so it can be read like any other
     * text.
     */
    private static String title(Dialog dialog) {
        return text(dialog, androidx.appcompat.R.id.alertTitle);
    }
}
