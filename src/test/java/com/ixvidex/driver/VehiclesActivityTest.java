/*
 * Checks the vehicle picker against seeded data. setUp signs in juan1 with no taxi, points
 * callables at a MockWebServer, writes the driver record and two vehicles to the realtime database
 * and sets a device-check flag in Firestore, then opens the screen. Vehicle 101 is free and 102 is
 * held by pedro2. Tapping 101 binds it straight away, while tapping 102 first calls sign-out for
 * the other driver. Results are read back from PrefsUtil, database paths via read(), toasts, the
 * next started activity and the requests the mock server recorded.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvidex.driver.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Choosing a vehicle on VehiclesActivity. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesActivityTest {

    /**
     * Comes from Host.callables() and is shut down after every test; each enqueued response
     * answers the next callable request in order.
     */
    private MockWebServer server;
    private PrefsUtil prefs;
    private VehiclesActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.callables();
        Host.signIn("juan1", "norte", "");
        prefs = new PrefsUtil(Host.context());
        // Token tok-1 is what the bind later copies onto the vehicle and user records.
        prefs.updateNewUI(true);
        prefs.updateToken("tok-1");
        // Device checking starts off; the unknown-device test turns it on before tapping. The seed
        // strings below use single quotes, which toMap turns into JSON. The user's tag pet and
        // vehicle 101's tag baul are what the bind merges.
        config(false);
        set("users/juan1", "{'vehicles': {'101': true, '102': true}, 'tags': {'pet': 'si'},"
                + " 'device': {'instanceId': 'otro'}}");
        set("tenants/norte/moviles/101", "{'marcaModelo': 'Fiat Uno', 'patente': 'ab123cd', 'licencia': 'l-101',"
                + " 'tags': {'baul': 'si'}, 'estado': {'s': 1}}");
        set("tenants/norte/moviles/102", "{'marcaModelo': 'Ford Ka', 'patente': 'xy987zw', 'licencia': 'l-102',"
                + " 'choferUid': 'pedro2', 'choferNombre': 'Pedro', 'estado': {'s': 1}}");
        activity = Host.launch(VehiclesActivity.class, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void freeVehicleIsBound() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Two rows for the two ids in the user's vehicles map, with 102 second.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("102", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.vehicle)).getText().toString());

        AlertDialog dialog = tap(0);
        // The free vehicle's message upper-cases model, plate and licence: "Fiat Uno", "ab123cd"
        // and "l-101" show as FIAT UNO, AB123CD and L-101.
        assertEquals(activity.getString(R.string.vehicle_data_two, "FIAT UNO", "AB123CD", "L-101"), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(activity::isFinishing);

        // Binding stores the taxi locally and writes the driver, token and merged tags onto the
        // vehicle. The user's pet followed by the vehicle's baul gives "pet;baul".
        assertEquals("101", prefs.getTaxi());
        assertEquals("juan1", read("tenants/norte/moviles/101/choferUid"));
        assertEquals("Juan Pérez", read("tenants/norte/moviles/101/choferNombre"));
        assertEquals(true, read("tenants/norte/moviles/101/choferAsignado"));
        assertEquals("tok-1", read("tenants/norte/moviles/101/token"));
        assertEquals("pet;baul", read("tenants/norte/moviles/101/estado/tags"));
        assertEquals(false, read("tenants/norte/moviles/101/estado/fem"));
        assertEquals("tok-1", read("users/juan1/token"));
        assertNextIs(MapsActivity.class);
    }

    @Test
    public void vehicleHeldByAnotherDriverIsReleased() throws Exception {
        AlertDialog dialog = tap(1);
        // The held vehicle's message adds the current driver's name, upper-cased from
        // choferNombre.
        assertEquals(activity.getString(R.string.vehicle_data, "FORD KA", "XY987ZW", "L-102", "PEDRO"), message(dialog));
        // Queued just before the click, so the sign-out call gets this error reply, whose message
        // the screen shows as a toast.
        server.enqueue(new MockResponse().setBody("{\"result\": {\"error\": {\"message\": \"Sin permiso\"}}}"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "Sin permiso".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sin permiso", ShadowToast.getTextOfLatestToast());
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath().endsWith("/httpOnCallSignOutDriverV1"));
        // The callable body wraps its arguments in a data object naming the driver to release, the
        // vehicle and the tenant's API key.
        JSONObject data = new JSONObject(request.getBody().readUtf8()).getJSONObject("data");
        assertEquals("pedro2", data.getString("driver_uid"));
        assertEquals("102", data.getString("vehicle_id"));
        assertEquals("key-norte", data.getString("api_key"));
        // A failed release leaves the taxi unset, so nothing was bound.
        assertEquals("", prefs.getTaxi());

        // A successful reply lets a second tap go on to bind 102 to juan1 and move to
        // MapsActivity.
        server.enqueue(new MockResponse().setBody("{\"result\": {\"data\": {\"result\": true}}}"));
        tap(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(activity::isFinishing);
        assertEquals("102", prefs.getTaxi());
        assertEquals(7, prefs.getStatus());
        assertEquals("juan1", read("tenants/norte/moviles/102/choferUid"));
        assertNextIs(MapsActivity.class);
    }

    @Test
    public void unknownDeviceIsAskedToShareItsRequest() {
        // Written before the tap, so the tap raises the unassociated-device dialog instead of
        // binding.
        config(true);
        AlertDialog dialog = tap(0);
        assertEquals("Dispositivo no asociado",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent. Its text starts with a fixed header and the driver's
        // name and ends with a non-blank device id.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Solicitud de aprobación de dispositivo\n\nConductor: Juan Pérez\n"));
        // (?s) lets . cross line breaks, so the whole text only has to end with "ID de
        // dispositivo: " followed by non-space characters.
        assertTrue(text, text.matches("(?s).*ID de dispositivo: \\S+"));
        assertEquals("", prefs.getTaxi());
    }

    @Test
    public void logoutReturnsToLogin() {
        // The logout menu item signs out of FirebaseAuth and returns to LoginActivity.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        Host.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
        assertNextIs(LoginActivity.class);
    }

    private AlertDialog tap(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The dialog may open only after queued work runs, so the helper waits until the latest
        // dialog is an AppCompat AlertDialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertNextIs(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void config(boolean checkDevice) {
        // Writes tenants/norte/config/driver_app and idles, so the flag is in place before the
        // screen reads it.
        FirebaseFirestore.getInstance().collection("tenants").document("norte").collection("config")
                .document("driver_app").set(Map.of("check_device", checkDevice));
        Host.idle();
    }

    private static void set(String path, String json) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(toMap(json));
        Host.idle();
    }

    private static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value back; it stays null if
        // the callback has not run or was cancelled.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // Runs queued work so the single-value callback fires before the value is returned.
        Host.idle();
        return value[0];
    }

    private static Map<String, Object> toMap(String json) {
        // Single quotes become double quotes so the seed strings are valid JSON. Gson reads
        // numbers in a Map<String, Object> as Double, so 'estado': {'s': 1} reaches setValue as
        // 1.0.
        return new com.google.gson.Gson().fromJson(json.replace('\'', '"'),
                new com.google.gson.reflect.TypeToken<Map<String, Object>>() { }.getType());
    }
}
