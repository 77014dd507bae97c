/*
 * One conversation: its messages from Firestore tenants/<tenant>/conversations/<conversationId>/
 * messages, oldest first, through MessageAdapter, which marks incoming ones read and plays voice
 * notes. While the screen is in front, prefs hold this conversation as the current one (so
 * MessagingService does not notify it) and the ride's unseen count in TaxiDB is zero.
 */
package com.ixvidex.driver;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.ixvidex.driver.adapters.MessageAdapter;
import com.ixvidex.driver.database.TaxiDB;
import com.ixvidex.driver.utils.PrefsUtil;

public class MessagesActivity extends AbstractActivity {

    private String mConversationId;
    private String mRideId;
    private String mDisplayName;
    private String mUserId;

    private PrefsUtil mPrefs;
    private MessageAdapter mAdapter;
    private RecyclerView mRecycler;

    private Query getQuery() {
        return FirebaseFirestore.getInstance()
                .collection("tenants")
                .document(mPrefs.getTenant())
                .collection("conversations")
                .document(mConversationId)
                .collection("messages")
                .orderBy("timestamp", Query.Direction.ASCENDING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        mConversationId = getIntent().getStringExtra("conversationId");
        mRideId = getIntent().getStringExtra("rideId");
        mDisplayName = getIntent().getStringExtra("displayName");
        mUserId = getIntent().getStringExtra("userId");
        showToolbar(mDisplayName);
        mPrefs = new PrefsUtil(this);
        // The constructor is protected, so the adapter is made through an empty subclass.
        mAdapter = new MessageAdapter(getQuery(), null, this, mConversationId) {
            @Override
            protected void onDataChanged() {
                if (getItemCount() > 0) mRecycler.scrollToPosition(getItemCount() - 1);
            }
        };
        mRecycler = findViewById(R.id.messages_list);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPrefs.setCurrentConversationId(mConversationId);
        if (mRideId != null) new TaxiDB(this).updateUnseenCount(0, mRideId);
        mAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.stopListening();
        mAdapter.stopPlayer();
        mPrefs.setCurrentConversationId("");
    }
}
