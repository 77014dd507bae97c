/*
 * Robolectric tests for the account status screen. The screen's callable requests go to a local
 * MockWebServer that Host.callables() wires in. Each test queues a reply before the action that
 * triggers a request. The first test steps through months and checks each request's date range,
 * the total, the rows and the action bar titles. The second checks that an error reply opens a
 * dialog whose OK button closes the screen.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.utils.ConstantUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The month's account movements and balance, month by month. */
@RunWith(RobolectricTestRunner.class)
public class AccountStatusActivityTest {

    /**
     * A balance of -1234.5 and two movements. The first test expects this to show as "$-1.234,50",
     * with a dot grouping thousands and a comma before the cents.
     */
    private static final String MONTH = "{\"result\": {\"data\": {\"balance\": -1234.5, \"movements\": ["
            + "{\"detail\": \"Viaje 881\", \"date\": 1700000000000, \"amount\": 950},"
            + "{\"detail\": \"Cuota semanal\", \"date\": 1700100000000, \"amount\": -2184.5}]}}}";

    /**
     * Created fresh in setUp for each test and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() {
        // Reset runs before signIn because it clears the prefs file that signIn and callables()
        // then write to.
        Host.reset();
        Host.signIn("u1", "t1", "7");
        server = Host.callables();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void movementsAndTotalFollowTheMonth() throws Exception {
        // The reply is queued before launch because the screen asks for the month as it opens.
        server.enqueue(new MockResponse().setBody(MONTH));
        AccountStatusActivity screen = Host.launch(AccountStatusActivity.class, null);
        TextView total = screen.findViewById(R.id.total);
        // The reply arrives off the main thread. waitFor polls up to 500 times, 10 ms apart, and
        // then returns, so a missing reply fails the asserts below instead of hanging.
        Host.waitFor(() -> total.getText().length() > 0);

        // The expected month starts on its first day. With day 1, month arithmetic cannot clamp:
        // Jan 31 plus one month would give Feb 28, but Jan 1 gives Feb 1.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        assertRequest(month);
        assertEquals("$-1.234,50", total.getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // Calendar.MONTH is zero-based, so January reads MONTH_NAMES[0].
        assertEquals(ConstantUtil.MONTH_NAMES[month.get(Calendar.MONTH)], screen.getSupportActionBar().getTitle());

        // An empty month for the next click, whose zero balance shows as "$0,00" and whose list
        // has no rows.
        server.enqueue(new MockResponse().setBody("{\"result\": {\"data\": {\"balance\": 0, \"movements\": []}}}"));
        shadowOf(screen).clickMenuItem(R.id.action_next);
        Host.waitFor(() -> total.getText().length() > 0);
        month.add(Calendar.MONTH, 1);
        assertRequest(month);
        assertEquals("$0,00", total.getText().toString());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(ConstantUtil.MONTH_NAMES[month.get(Calendar.MONTH)], screen.getSupportActionBar().getTitle());

        // Two steps back from the month after the current one end one month before the current
        // one. Each step uses the MONTH reply.
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setBody(MONTH));
            shadowOf(screen).clickMenuItem(R.id.action_prev);
            Host.waitFor(() -> total.getText().length() > 0);
            month.add(Calendar.MONTH, -1);
            assertRequest(month);
        }
        // The subtitle follows the shown month's year. If the test runs in January, the month ends
        // on December of the previous year, and that year is expected.
        assertEquals(String.valueOf(month.get(Calendar.YEAR)), screen.getSupportActionBar().getSubtitle());
    }

    @Test
    public void errorReplyShowsItsDialog() {
        // An error reply carries its text under result.error.message.
        server.enqueue(new MockResponse().setBody("{\"result\": {\"error\": {\"message\": \"Móvil sin cuenta\"}}}"));
        AccountStatusActivity screen = Host.launch(AccountStatusActivity.class, null);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Móvil sin cuenta", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so the screen can finish.
        Host.idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Takes the next recorded request in the order sent, waiting up to 5 seconds. It checks the
     * callable name and the "data" fields: the first and last day of the month, the taxi id given
     * to signIn, and "key-" plus the tenant, as Host.signIn stores.
     */
    private void assertRequest(Calendar month) throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath().endsWith("/httpOnCallGetVehicleAccountState"));
        JSONObject data = new JSONObject(request.getBody().readUtf8()).getJSONObject("data");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar last = (Calendar) month.clone();
        // getActualMaximum gives the month's length, for example 30 for April and 29 for a
        // leap-year February.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(day.format(month.getTime()), data.getString("date_from"));
        assertEquals(day.format(last.getTime()), data.getString("date_to"));
        assertEquals("7", data.getString("vehicle_id"));
        assertEquals("key-t1", data.getString("api_key"));
    }
}
