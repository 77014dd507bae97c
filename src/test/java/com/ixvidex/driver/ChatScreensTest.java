/*
 * Robolectric tests for the conversations list and the messages screen. The tests write their data
 * directly into Firestore under tenants/<tenant>/conversations. Each test signs in a driver and
 * writes documents, then opens a screen through Host.launch. It then lays the RecyclerView out
 * with row() so view holders exist, and checks the rows, the started intents and the fields
 * written back. Host.reset does not clear Firestore, and each test uses its own tenant id.
 */
package com.ixvidex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvidex.driver.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The conversations list and the messages of one conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Serves as the storage root given through the stubs.storage property. JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Pairs alternate key and value. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static CollectionReference conversations(String tenant) {
        return FirebaseFirestore.getInstance().collection("tenants").document(tenant).collection("conversations");
    }

    /** Lays the list out and returns the row at position. */
    private static View row(RecyclerView list, int position) {
        // Without a fixed measure and layout, the RecyclerView makes no view holders. In that case
        // findViewHolderForAdapterPosition returns null, and .itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void conversationsListNewestTwentyAndOpensOne() {
        Host.signIn("drv21", "t21", "21");
        // Writes 22 conversations, c0 to c21. In conversation i the driver's member value and
        // unseenCount are both i, the peer is p<i> named P<i>, and the last message time is i
        // seconds, so c21 is the newest.
        for (int i = 0; i <= 21; i++) {
            conversations("t21").document("c" + i).set(map(
                    "members", map("drv21", (long) i, "p" + i, 1L),
                    "drv21", map("unseenCount", (long) i),
                    "p" + i, map("displayName", "P" + i),
                    "rideId", "r" + i, "displayMessage", "hola", "sender", "p" + i,
                    "lastMessageTimestamp", new Date(1000L * i)));
        }
        ConversationsActivity screen = Host.launch(ConversationsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // 22 written but 20 shown: the newest first, c21 down to c2, leaving out c0 and c1.
        assertEquals(20, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // The row title joins the peer's displayName and " #" plus the rideId.
        assertEquals("P21 #r21", ((TextView) first.findViewById(R.id.displayName)).getText().toString());
        assertEquals("21", ((TextView) first.findViewById(R.id.unseenCount)).getText().toString());
        assertEquals("P2 #r2", ((TextView) row(list, 19).findViewById(R.id.displayName)).getText().toString());
        // Tapping a row opens MessagesActivity with the conversation id, the peer's name and the
        // peer's id.
        first.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c21", next.getStringExtra("conversationId"));
        assertEquals("P21", next.getStringExtra("displayName"));
        assertEquals("p21", next.getStringExtra("userId"));
    }

    @Test
    public void noConversationsShowsItsNotice() {
        // A tenant with no conversations, so the list is empty and the notice shows.
        Host.signIn("drv21b", "t21b", "21");
        ConversationsActivity screen = Host.launch(ConversationsActivity.class, null);
        TextView empty = screen.findViewById(R.id.emptyConversation);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(screen.getString(R.string.aun_no_has_iniciado_una_conversacion), empty.getText().toString());
    }

    @Test
    public void messagesShowEachKindAndPlayAVoiceNote() throws Exception {
        Host.signIn("drv22", "t22", "22");
        // The note's file sits under the storage root at conversations/<conversation id>/<name>.
        // That is where the screen is expected to find the audio named in m3 and m5.
        System.setProperty("stubs.storage", bucket.getRoot().getPath());
        File note = new File(bucket.getRoot(), "conversations/c22/nota.3gp");
        note.getParentFile().mkdirs();
        // The bytes are not decoded. The media info provider reports any source as 1000 ms long
        // with no preparation delay.
        Files.write(note.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CollectionReference messages = conversations("t22").document("c22").collection("messages");
        // One message of each kind, with timestamps 1 to 5 seconds, so they sit at positions 0 to
        // 4. m3 is the passenger's voice note and m5 is the driver's own.
        messages.document("m1").set(map("type", "text", "sender", "p1", "text", "hola", "status", 1L, "timestamp", new Date(1000)));
        messages.document("m2").set(map("type", "image", "sender", "drv22", "image", map("url", "file:///none.png"), "status", 1L, "timestamp", new Date(2000)));
        messages.document("m3").set(map("type", "audio", "sender", "p1", "audio", map("name", "nota.3gp"), "status", 3L, "timestamp", new Date(3000)));
        messages.document("m4").set(map("type", "location", "sender", "p1", "location", map("latitude", -34.6, "longitude", -58.4), "status", 3L, "timestamp", new Date(4000)));
        messages.document("m5").set(map("type", "audio", "sender", "drv22", "audio", map("name", "nota.3gp"), "status", 3L, "timestamp", new Date(5000)));
        MessagesActivity screen = Host.launch(MessagesActivity.class, new Intent(Host.context(), MessagesActivity.class)
                .putExtra("conversationId", "c22").putExtra("rideId", "r22").putExtra("displayName", "Ana"));
        // Opening the screen stores the open conversation's id in prefs.
        assertEquals("c22", new PrefsUtil(screen).getCurrenConversationId());
        RecyclerView list = screen.findViewById(R.id.messages_list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("hola", ((TextView) row(list, 0).findViewById(R.id.text)).getText().toString());
        assertNotNull(row(list, 1).findViewById(R.id.image));
        assertNotNull(row(list, 3).findViewById(R.id.location));
        // The play button only shows once the note is ready, so the test polls for it before
        // clicking.
        Host.waitFor(() -> row(list, 2).findViewById(R.id.play).getVisibility() == View.VISIBLE);
        row(list, 2).findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.pause).getVisibility());
        // A playing row that is bound again, here on a list refresh, keeps its pause button: the
        // passenger's note on the left and then the driver's own on the right.
        list.getAdapter().notifyItemChanged(2);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.play).getVisibility());
        Host.waitFor(() -> row(list, 4).findViewById(R.id.play).getVisibility() == View.VISIBLE);
        row(list, 4).findViewById(R.id.play).performClick();
        list.getAdapter().notifyItemChanged(4);
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.play).getVisibility());
        // m1 was written with status 1. Opening the screen sets the passenger's message to 3.
        // Firestore returns whole numbers as Long.
        assertEquals(Long.valueOf(3), status("t22", "c22", "m1"));
    }

    /**
     * Reads one message's status. The array lets the listener hand the value out, and idle runs
     * the success listener. The result is null if the read has not finished by then.
     */
    private static Object status(String tenant, String conversation, String message) {
        Object[] out = new Object[1];
        conversations(tenant).document(conversation).collection("messages").document(message).get()
                .addOnSuccessListener(snapshot -> out[0] = snapshot.get("status"));
        Host.idle();
        return out[0];
    }
}
