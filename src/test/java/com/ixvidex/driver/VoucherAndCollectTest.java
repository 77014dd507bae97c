/*
 * Robolectric tests that drive the fare-collection screen and the voucher screen through their
 * views, then read back the activity result, toasts, preferences and the Realtime Database. Every
 * test signs in as u1 on tenant t1 with vehicle 7, the vehicle segment in the database paths, and
 * stores trip 881 first. The collect test reads its voucher issuers from a JSON file it writes.
 * The voucher tests queue callable responses on a MockWebServer, which answers in queue order, so
 * the clicks must trigger the calls in that order.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixvidex.driver.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Collecting the fare (CobrandoActivity) and sending a voucher (VoucherActivity). */
@RunWith(RobolectricTestRunner.class)
public class VoucherAndCollectTest {

    private PrefsUtil prefs;

    @Before
    public void setUp() {
        Host.reset();
        Host.signIn("u1", "t1", "7");
        prefs = new PrefsUtil(Host.context());
        // Trip 881 ends cta_cte/7/881 and is sent as viaje_id; the voucher test expects it cleared
        // to an empty string on success, and the refusal test expects it kept.
        prefs.updateTrip("881");
    }

    @Test
    public void collectOnAccountWritesTheTripAndReturnsTheResult() throws Exception {
        // The collect screen reads its issuers from archivos/bauchera.json under the files folder,
        // so the file is written before launch; with two entries, spinner index 1 is id 5, Clínica
        // Norte.
        File folder = new File(Host.context().getFilesDir(), "archivos");
        folder.mkdirs();
        Files.write(new File(folder, "bauchera.json").toPath(),
                "[{\"id\": 3, \"nombre\": \"Hotel Sol\"}, {\"id\": 5, \"nombre\": \"Clínica Norte\"}]"
                        .getBytes(StandardCharsets.UTF_8));
        CobrandoActivity screen = Host.launch(CobrandoActivity.class, null);
        screen.findViewById(R.id.aceptar).performClick();
        assertEquals("Ingresar importe", ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        Spinner vouchers = screen.findViewById(R.id.spinnerbaucher);
        Host.waitFor(() -> vouchers.getAdapter() != null);
        assertEquals(2, vouchers.getCount());
        assertEquals("Clínica Norte", vouchers.getAdapter().getItem(1));
        vouchers.setSelection(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.conteiner_baucher).getVisibility());
        ((EditText) screen.findViewById(R.id.field_amount)).setText("950.5");
        screen.findViewById(R.id.aceptar).performClick();
        // With an amount but no number the second toast shows, so the amount is checked before the
        // voucher number.
        assertEquals("Ingresar número de comprobante", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.field_number)).setText("4411");
        screen.findViewById(R.id.aceptar).performClick();
        Host.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // Traced values: the text 950.5 comes back as a double, 4411 as a long under mNumberField,
        // type 1 from the first spinner's index, and baucher 5 with its name from the second JSON
        // entry.
        assertEquals(950.5, result.getDoubleExtra("importe", 0), 0);
        assertEquals(4411L, result.getLongExtra("mNumberField", 0));
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals(5, result.getIntExtra("baucher", 0));
        assertEquals("Clínica Norte", result.getStringExtra("name"));
        // The same values are stored under cta_cte, vehicle 7, then trip 881, with completo false;
        // whole numbers come back as Long, hence the Number casts.
        Map<String, Object> account = (Map<String, Object>) value("tenants/t1/cta_cte/7/881");
        assertEquals(950.5, ((Number) account.get("importe")).doubleValue(), 0);
        assertEquals(4411L, ((Number) account.get("comprobante")).longValue());
        assertEquals(1L, ((Number) account.get("tipo")).longValue());
        assertEquals(5L, ((Number) account.get("baucher")).longValue());
        assertEquals("Clínica Norte", account.get("baucher_nombre"));
        assertEquals(false, account.get("completo"));
        assertEquals(1, prefs.getStatus());
    }

    @Test
    public void voucherIsSentAndClosesOnlyItsTrip() throws Exception {
        // Trip 881 gets state 2 globally and in the vehicle's list, a second trip 882 sits at
        // state 3, and the vehicle points at 881, so the checks can tell that only 881 is closed.
        DatabaseReference tenant = FirebaseDatabase.getInstance().getReference().child("tenants/t1");
        tenant.child("viajes/881/estado_id").setValue(2);
        tenant.child("viajes_moviles/7/881/estado").setValue(2);
        tenant.child("viajes_moviles/7/882/estado").setValue(3);
        tenant.child("moviles/7/viaje_id").setValue(881);
        // The first response answers the issuer list and the second the send with result true;
        // each wraps its payload in result, as Firebase callable functions answer.
        MockWebServer server = Host.callables();
        server.enqueue(new MockResponse().setBody(
                "{\"result\": {\"data\": [{\"id\": 3, \"nombre\": \"Hotel Sol\"}, {\"id\": 5, \"nombre\": \"Clínica Norte\"}]}}"));
        server.enqueue(new MockResponse().setBody("{\"result\": {\"result\": true}}"));

        VoucherActivity screen = Host.launch(VoucherActivity.class, null);
        Spinner issuers = screen.findViewById(R.id.spinnerbaucher);
        Host.waitFor(() -> issuers.getAdapter() != null);
        // The first recorded request must be the issuer lookup, sent with the signed-in uid u1.
        JSONObject asked = data(server, "httpOnCallConductoresVouchersV2GetVoucheras");
        assertEquals("u1", asked.getString("uid"));
        assertEquals(2, issuers.getCount());
        assertEquals("Clínica Norte", issuers.getAdapter().getItem(1));

        screen.findViewById(R.id.send_voucher).performClick();
        // Here field errors go to the TextInputLayouts, not toasts: amount first, then number.
        assertEquals("Ingrese el importe del viaje", ((TextInputLayout) screen.findViewById(R.id.til_amount)).getError());
        ((EditText) screen.findViewById(R.id.field_amount)).setText("950");
        screen.findViewById(R.id.send_voucher).performClick();
        assertEquals("Ingrese el número del comprobante", ((TextInputLayout) screen.findViewById(R.id.til_number)).getError());
        ((EditText) screen.findViewById(R.id.field_number)).setText("4411");
        issuers.setSelection(1);
        Host.idle();
        screen.findViewById(R.id.send_voucher).performClick();
        // The send finishes asynchronously, so the test waits on isFinishing before reading the
        // second request.
        Host.waitFor(screen::isFinishing);

        JSONObject sent = data(server, "httpOnCallConductoresVouchersV2SetVoucher");
        // Traced body: viaje_id is the stored trip 881, monto the amount 950, baucher the typed
        // number 4411, and bauchera_id the id 5 of issuer index 1.
        assertEquals(881, sent.getInt("viaje_id"));
        assertEquals(950, sent.getInt("monto"));
        assertEquals(4411, sent.getInt("baucher"));
        assertEquals(5, sent.getInt("bauchera_id"));
        assertTrue(screen.isFinishing());
        // On success trip 881 moves to state 6 and leaves the vehicle's list while 882 keeps state
        // 3; the vehicle loses viaje_id and returns to status 1.
        assertEquals(6L, value("tenants/t1/viajes/881/estado_id"));
        assertNull(value("tenants/t1/viajes_moviles/7/881"));
        assertEquals(3L, value("tenants/t1/viajes_moviles/7/882/estado"));
        assertNull(value("tenants/t1/moviles/7/viaje_id"));
        assertEquals(1L, value("tenants/t1/moviles/7/estado/s"));
        assertEquals("", prefs.getTrip());
        server.shutdown();
    }

    @Test
    public void voucherRefusedByTheServerKeepsTheTripOpen() throws Exception {
        MockWebServer server = Host.callables();
        server.enqueue(new MockResponse().setBody(
                "{\"result\": {\"data\": [{\"id\": 3, \"nombre\": \"Hotel Sol\"}, {\"id\": 5, \"nombre\": \"Clínica Norte\"}]}}"));
        server.enqueue(new MockResponse().setBody("{\"result\": {\"result\": false}}"));
        VoucherActivity screen = Host.launch(VoucherActivity.class, null);
        Spinner issuers = screen.findViewById(R.id.spinnerbaucher);
        Host.waitFor(() -> issuers.getAdapter() != null);
        ((EditText) screen.findViewById(R.id.field_amount)).setText("950");
        ((EditText) screen.findViewById(R.id.field_number)).setText("4411");
        issuers.setSelection(1);
        Host.idle();
        screen.findViewById(R.id.send_voucher).performClick();
        // The error toast follows the second response, so the test waits for both requests and a
        // toast.
        Host.waitFor(() -> server.getRequestCount() == 2 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error vuelve a intentar...", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("881", prefs.getTrip());
        server.shutdown();
    }

    /**
     * Takes the next recorded request within 5 seconds, checks that its path ends in /function,
     * and returns the data object that callable requests wrap their arguments in.
     */
    private static JSONObject data(MockWebServer server, String function) throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().endsWith("/" + function));
        return new JSONObject(request.getBody().readUtf8()).getJSONObject("data");
    }

    /**
     * Starts a read, idles so it can complete, and returns the raw value, or null if nothing is
     * stored; whole numbers come back as Long, hence 6L and 3L.
     */
    private static Object value(String path) {
        Task<DataSnapshot> read = FirebaseDatabase.getInstance().getReference().child(path).get();
        Host.idle();
        return read.getResult().getValue();
    }
}
