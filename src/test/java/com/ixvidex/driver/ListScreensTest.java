/*
 * Robolectric tests for the notifications, contacts, trip history and profile screens. Each test
 * signs in its own driver and puts its data in the Realtime Database, in Firestore or on a
 * MockWebServer. It then opens the screen with Host.launch and checks the rows, the badge, the
 * request sent or the started intent. row() lays the list out at a fixed size so row views exist.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvidex.driver.events.EventBadge;
import com.ixvidex.driver.utils.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Notifications, contacts, trip history and profile. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Records each EventBadge posted while it is registered with EventBus.
     */
    public static class BadgeWatcher {
        final List<EventBadge> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBadge event) {
            events.add(event);
        }
    }

    /**
     * Fixed measure and layout make the RecyclerView bind its rows. Without them the holder lookup
     * returns null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsListAndClearTheBadge() {
        Host.signIn("drv23", "t23", "23");
        // Writes 21 notices, n1 to n21, under the taxi id "23". Notice i has timestamp i seconds.
        for (int i = 1; i <= 21; i++) {
            Map<String, Object> notice = new HashMap<>();
            notice.put("title", "Aviso " + i);
            notice.put("message", "Corte en Mitre");
            notice.put("timestamp", 1000L * i);
            FirebaseDatabase.getInstance().getReference().child("tenants").child("t23")
                    .child("notification_topic").child("23").child("n" + i).setValue(notice);
        }
        PrefsUtil prefs = new PrefsUtil(Host.context());
        // A badge of 4 set beforehand, which opening the screen must bring back to 0.
        prefs.putInt("badge_notification", 4);
        BadgeWatcher watcher = new BadgeWatcher();
        // The watcher is registered only around the launch, so only the events from opening the
        // screen are counted.
        EventBus.getDefault().register(watcher);
        NotificationActivity screen = Host.launch(NotificationActivity.class, null);
        EventBus.getDefault().unregister(watcher);
        assertEquals(0, prefs.getInt("badge_notification"));
        assertEquals(1, watcher.events.size());
        // The newest twenty, oldest of them first.
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        // Of 21 notices the newest 20 are 2 to 21, sorted oldest first, so row 0 is "Aviso 2".
        assertEquals("Aviso 2", text(row(list, 0), R.id.name));

        // The list's view made again: the adapter of the old view stays stopped.
        FirebaseRecyclerAdapter<?, ?> old = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);
        // Detaching and re-attaching with commitNow rebuilds the fragment's view at once. The
        // adapter bound to the first view must then no longer listen to its snapshots.
        screen.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        Host.idle();
        assertFalse(old.getSnapshots().isListening(old));
    }

    @Test
    public void contactsListAndTapDials() {
        Host.signIn("drv24", "t24", "24");
        Map<String, Object> contact = new HashMap<>();
        contact.put("name", "Base");
        contact.put("phone", "4444");
        FirebaseFirestore.getInstance().collection("tenants").document("t24").collection("contacts")
                .document("a").set(contact);
        ContactsActivity screen = Host.launch(ContactsActivity.class, null);
        View first = row(screen.findViewById(R.id.recycler), 0);
        assertEquals("Base", text(first, R.id.name));
        first.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Tapping a contact opens the dialer with a tel: URI and does not place the call itself.
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:4444", next.getDataString());
    }

    @Test
    public void tripHistoryComesFromTheRestApi() throws Exception {
        MockWebServer server = new MockWebServer();
        // One finished trip (status "6") for the REST history endpoint.
        server.enqueue(new MockResponse().setBody("{\"success\": true, \"data\": [{\"id\": 7, \"clienteNombre\": \"Ana\","
                + " \"domicilioCalleNombre\": \"Mitre 100\", \"price\": \"120\", \"assigned_trip_status\": \"6\","
                + " \"creado_local\": \"2024-05-01T10:00:00\"}]}"));
        server.start();
        // The property gives the API base URL, so the screen's REST calls reach this server. It is
        // set before launch.
        System.setProperty("ixvidex.api.url", server.url("/").toString());
        FirebaseUser user = Host.signIn("drv25", "t25", "25");
        List<String> logged = new ArrayList<>();
        Handler log = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Captures what OkHttp logs through java.util.logging while the screen loads, and stops
        // once the list has a row.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(log);
        HistorialActivity screen = Host.launch(HistorialActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recycler);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(log);
        // Neither the API key nor the riders' data reach the log.
        assertFalse(logged.toString(), logged.toString().contains("key-t25") || logged.toString().contains("Ana"));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The first page: the tenant and taxi from signIn in the path, the API key as a query
        // value, limit 20, offset 0.
        assertEquals("/v2/tenants/t25/vehicles/25/trip-history?apiKey=key-t25&limit=20&offset=0", request.getPath());
        // The request carries the signed-in user's ID token as a Bearer header.
        assertEquals("Bearer " + user.getIdToken(false).getResult().getToken(), request.getHeader("Authorization"));
        View first = row(list, 0);
        assertTrue(text(first, R.id.address).startsWith("Mitre 100"));
        // The date field begins with "#", the trip id and a space.
        assertTrue(text(first, R.id.date).startsWith("#7 "));
        assertEquals(screen.getString(R.string.historial_finalizado), text(first, R.id.state));
        server.shutdown();
    }

    @Test
    public void profileShowsTheDriverAndVehicle() {
        Host.signIn("drv26", "t26", "26");
        ProfileActivity screen = Host.launch(ProfileActivity.class, null);
        assertEquals("Juan Pérez", text(screen.getWindow().getDecorView(), R.id.tvUserName));
        assertEquals("drv26@example.com", text(screen.getWindow().getDecorView(), R.id.tvUserEmail));
        assertEquals(screen.getString(R.string.vehicle) + " 26", text(screen.getWindow().getDecorView(), R.id.vehicle));
    }
}
