/*
 * Covers SuggestionActivity, EditTaxiActivity and four screens that only need to open. In all of
 * them, setUp signs in a driver as uid u1 in tenant t1 with taxi 7. The suggestion test reads back
 * what the screen pushed to the realtime database through value(). The taxi test checks the form's
 * validation order before the accepted save, then waits for FCM's stored topic queue to hold the
 * expected entry.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.ixvidex.driver.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Suggestion, edit taxi number, and the screens that only open. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() {
        Host.reset();
        // The arguments act here as uid, tenant and taxi number: the taxi field starts at 7 and
        // suggestions land under tenants/t1.
        Host.signIn("u1", "t1", "7");
    }

    @Test
    public void suggestionIsPushedUnderTheTenant() {
        SuggestionActivity screen = Host.launch(SuggestionActivity.class, null);
        screen.findViewById(R.id.sendButton).performClick();
        Host.idle();
        assertEquals("Por favor, ingresa algún comentario", ShadowToast.getTextOfLatestToast());

        ((RadioGroup) screen.findViewById(R.id.radioGroup)).check(R.id.rdErrores);
        ((EditText) screen.findViewById(R.id.comentarios)).setText(" se cierra al aceptar ");
        screen.findViewById(R.id.sendButton).performClick();
        Host.waitFor(screen::isFinishing);

        // Entries sit under generated push keys, so the test takes the single value without
        // knowing its key.
        Map<String, Map<String, Object>> sent = (Map<String, Map<String, Object>>) value("tenants/t1/sugerencias/app_chofer");
        assertEquals(1, sent.size());
        Map<String, Object> entry = sent.values().iterator().next();
        assertEquals("ERRORES", entry.get("tipo"));
        // The comment is trimmed and upper-cased, so " se cierra al aceptar " becomes "SE CIERRA
        // AL ACEPTAR"; the type follows the checked radio button.
        assertEquals("SE CIERRA AL ACEPTAR", entry.get("comentario"));
        assertEquals("u1", entry.get("uid"));
        assertEquals("Juan Pérez", entry.get("nombre"));
        assertEquals("¡Comentario Enviado!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taxiNumberChangesOnlyWithThePassword() {
        EditTaxiActivity screen = Host.launch(EditTaxiActivity.class, null);
        EditText taxi = screen.findViewById(R.id.field_taxi);
        EditText password = screen.findViewById(R.id.field_password);
        TextInputLayout taxiTil = screen.findViewById(R.id.til_taxi);
        TextInputLayout passwordTil = screen.findViewById(R.id.til_password);
        assertEquals("7", taxi.getText().toString());

        taxi.setText("");
        screen.findViewById(R.id.button_save).performClick();
        // Taxi is checked first. With the taxi empty only it is flagged, and once it holds 12 the
        // empty password is flagged next.
        assertEquals("Necesario", taxiTil.getError());
        taxi.setText("12");
        screen.findViewById(R.id.button_save).performClick();
        assertNull(taxiTil.getError());
        assertEquals("Necesario", passwordTil.getError());
        password.setText("1234");
        screen.findViewById(R.id.button_save).performClick();
        assertEquals("Contraseña incorrecta", passwordTil.getError());
        // Clearing the error first makes the next assertion prove that the check ran again.
        passwordTil.setError(null);
        // Twenty digits do not fit in a long, so this checks that an oversized entry is reported
        // as a wrong password rather than crashing the screen.
        password.setText("99999999999999999999");
        screen.findViewById(R.id.button_save).performClick();
        assertEquals("Contraseña incorrecta", passwordTil.getError());
        assertFalse(screen.isFinishing());
        // After the refused attempts, the stored taxi is still 7.
        assertEquals("7", new PrefsUtil(screen).getTaxi());

        // Nothing in the app stores a password, so the one in force is the prefs' default.
        password.setText("0");
        screen.findViewById(R.id.button_save).performClick();
        Host.idle();
        assertTrue(screen.isFinishing());
        assertEquals("12", new PrefsUtil(screen).getTaxi());
        // The queue is polled until the entry appears before asserting; the whole queue text
        // doubles as the failure message.
        Host.waitFor(() -> topicQueue().contains("U!7_t1"));
        assertTrue(topicQueue(), topicQueue().contains("U!7_t1"));
    }

    @Test
    public void plainScreensOpenWithToolbarAndTitle() {
        assertTitle(PaymentCodeActivity.class, R.string.title_activity_payment_code);
        assertTitle(BauchersActivity.class, R.string.bauchers);
        assertTitle(BoucherActivity.class, R.string.title_activity_boucher);
        assertTitle(MessageEditActivity.class, R.string.mensaje);
    }

    private static void assertTitle(Class<? extends AppCompatActivity> type, int title) {
        // Every screen gets the same uid extra, so one launcher serves all four. Not finishing on
        // open shows that the extra and the sign-in were enough.
        AppCompatActivity screen = Host.launch(type, new Intent(Host.context(), type).putExtra("uid", "r1"));
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(title), screen.getSupportActionBar().getTitle().toString());
    }

    /** The topic operations that FCM keeps for its next sync, in the context FirebaseApp started with. */
    private static String topicQueue() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }

    private static Object value(String path) {
        Task<DataSnapshot> read = FirebaseDatabase.getInstance().getReference().child(path).get();
        // The get() task only completes once queued work runs, and getResult() needs a completed
        // task.
        Host.idle();
        return read.getResult().getValue();
    }
}
