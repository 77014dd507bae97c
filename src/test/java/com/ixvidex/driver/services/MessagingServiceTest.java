/*
 * Robolectric tests that hand data-only push messages to a created MessagingService and check what
 * each type leaves: notifications, badge counters in taxi_prefs, EventBus events, Firestore
 * message status, the signed-in user and queued topic operations. Each test signs in uid16 on
 * tenant t1 with vehicle m16 and registers itself on the default EventBus, unregistering
 * afterwards. The receive helper builds each message from key/value pairs and idles before the
 * assertions; the token test calls onNewToken directly.
 */
package com.ixvidex.driver.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvidex.driver.Host;
import com.ixvidex.driver.MessagesActivity;
import com.ixvidex.driver.database.TaxiDB;
import com.ixvidex.driver.events.EventBadge;
import com.ixvidex.driver.events.MessageEvent;
import com.ixvidex.driver.events.UploadAudioEvent;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.utils.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** MessagingService's push types and new token. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /**
     * Every posted event in posting order, so index 0 is the first event the service posted in the
     * test.
     */
    private final List<Object> events = new ArrayList<>();
    private MessagingService service;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.reset();
        Host.signIn("uid16", "t1", "m16");
        prefs = Host.context().getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE);
        service = Robolectric.buildService(MessagingService.class).create().get();
        // Unregistered in tearDown, so one test's instance doesn't collect the next test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subscribing for Object receives every event, since EventBus by default also delivers to
     * subscribers of an event's supertypes.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Test
    public void aNotificationIsShownCountedAndSpoken() {
        // Topic chofer with speech 1 raises badge_notification and badge_chofer to 1 and posts a
        // MessageEvent with title and message joined by a newline; the last event is an
        // EventBadge.
        receive("type", "notification", "title", "Aviso", "message", "Paro en la avenida", "topic", "chofer", "speech", "1");
        Notification shown = notification(MessagingService.NOTIFICATION_ID_MESSAGE);
        assertEquals("Paro en la avenida", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, prefs.getInt("badge_notification", 0));
        assertEquals(1, prefs.getInt("badge_chofer", 0));
        assertTrue(events.get(events.size() - 1) instanceof EventBadge);
        assertEquals("Aviso\nParo en la avenida", ((MessageEvent) events.get(0)).getMessage());
    }

    @Test
    public void aChatMessageOpensItsConversationAndIsMarkedReceivedUnlessOpen() {
        // Ride r5 is stored in TaxiDB first; its unseen count reads back as 1 after the chat.
        new TaxiDB(Host.context()).insertViaje(new Trip(), "r5", "uid16");
        // Both messages start at status 1: m1 arrives with no conversation open and must become 2,
        // m2 arrives with c1 open and must stay 1.
        DocumentReference first = message("c1", "m1");
        DocumentReference second = message("c1", "m2");
        receive("type", "conversation", "rideId", "r5", "conversationId", "c1", "messageId", "m1",
                "displayName", "Ana", "displayMessage", "Ya bajo", "senderId", "u9");
        // Chat notifications take the ride id's hashCode as id, one per ride, and their intent
        // opens MessagesActivity with conversation, ride, sender name and sender id.
        Intent open = shadowOf(notification("r5".hashCode()).contentIntent).getSavedIntent();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("c1", open.getStringExtra("conversationId"));
        assertEquals("r5", open.getStringExtra("rideId"));
        assertEquals("Ana", open.getStringExtra("displayName"));
        assertEquals("u9", open.getStringExtra("userId"));
        assertEquals(1, new TaxiDB(Host.context()).getUnseenCount("r5"));
        assertEquals("Ya bajo", ((MessageEvent) events.get(0)).getMessage());
        assertEquals(2L, status(first));

        // Another ride's chat gets its own notification, and r5's still opens r5's conversation.
        message("c6", "m6");
        receive("type", "conversation", "rideId", "r6", "conversationId", "c6", "messageId", "m6",
                "displayName", "Beto", "displayMessage", "Voy", "senderId", "u8");
        assertEquals("c6", shadowOf(notification("r6".hashCode()).contentIntent).getSavedIntent().getStringExtra("conversationId"));
        assertEquals("c1", shadowOf(notification("r5".hashCode()).contentIntent).getSavedIntent().getStringExtra("conversationId"));

        // From here on c1 is the open conversation.
        new PrefsUtil(Host.context()).setCurrentConversationId("c1");
        receive("type", "conversation", "rideId", "r5", "conversationId", "c1", "messageId", "m2",
                "displayName", "Ana", "displayMessage", "Ya llego", "senderId", "u9");
        assertEquals(1L, status(second));
    }

    @Test
    public void aSignOutForThisDriverSignsOutAndLeavesTheTopics() throws Exception {
        // A sign-out naming another id is ignored and uid16 stays signed in.
        receive("type", "signOut", "id", "other", "message", "Sesión cerrada");
        assertEquals("uid16", FirebaseAuth.getInstance().getCurrentUser().getUid());
        receive("type", "signOut", "id", "uid16", "message", "Sesión cerrada");
        assertEquals("Sesión cerrada", notification(MessagingService.NOTIFICATION_ID_MESSAGE).extras.getString(Notification.EXTRA_TEXT));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Entries with the U! prefix are queued unsubscribes, here from the uid and vehicle
        // topics, each suffixed with the tenant.
        assertTrue(pendingTopicOperations().containsAll(List.of("U!uid16_t1", "U!m16_t1")));
    }

    @Test
    public void anAudioRequestStoresTheRide() {
        receive("type", "uploadAudio", "rideId", "r8");
        // The ride id is kept under upload_audio and an UploadAudioEvent is the first event.
        assertEquals("r8", prefs.getString("upload_audio", ""));
        assertTrue(events.get(0) instanceof UploadAudioEvent);
    }

    @Test
    public void aNewTokenIsStoredAndReported() {
        // The token is stored through PrefsUtil and written to the vehicle m16's token path.
        service.onNewToken("tok-1");
        Host.idle();
        assertEquals("tok-1", new PrefsUtil(Host.context()).getToken());
        Task<DataSnapshot> task = FirebaseDatabase.getInstance().getReference("tenants/t1/moviles/m16/token").get();
        Host.waitFor(task::isComplete);
        assertEquals("tok-1", task.getResult().getValue());
    }

    /**
     * Pairs alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException.
     */
    private void receive(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        Host.idle();
    }

    /** The topic operations that FirebaseMessaging holds until its server takes them. */
    private static Set<?> pendingTopicOperations() throws ReflectiveOperationException {
        // Reads FirebaseMessaging's private topicsSubscriberTask, waits on it, then reads the
        // pendingOperations map of its result, one key per operation; this relies on those private
        // field names.
        Field field = FirebaseMessaging.class.getDeclaredField("topicsSubscriberTask");
        field.setAccessible(true);
        Task<?> subscriber = (Task<?>) field.get(FirebaseMessaging.getInstance());
        Host.waitFor(subscriber::isComplete);
        field = subscriber.getResult().getClass().getDeclaredField("pendingOperations");
        field.setAccessible(true);
        return ((Map<?, ?>) field.get(subscriber.getResult())).keySet();
    }

    /**
     * The shadow NotificationManager gives the notification last posted under this id, or null if
     * none.
     */
    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * Writes status 1 to tenants/t1/conversations/<conversation>/messages/<id> without waiting,
     * and returns the document for later reads.
     */
    private static DocumentReference message(String conversation, String id) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", 1);
        DocumentReference doc = FirebaseFirestore.getInstance().collection("tenants").document("t1")
                .collection("conversations").document(conversation).collection("messages").document(id);
        doc.set(fields);
        return doc;
    }

    /**
     * Firestore returns whole numbers as Long, hence 2L and 1L.
     */
    private static Object status(DocumentReference doc) {
        Task<DocumentSnapshot> task = doc.get();
        Host.waitFor(task::isComplete);
        return task.getResult().get("status");
    }
}
