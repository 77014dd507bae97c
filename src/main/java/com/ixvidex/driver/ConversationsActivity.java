/*
 * Lists the signed-in driver's chat conversations for the current tenant and opens
 * MessagesActivity for the one tapped. onCreate first checks for a signed-in user, redirecting to
 * SignInOldActivity and finishing when there is none, then builds an auth listener, a
 * Firestore-backed ConversationAdapter and the RecyclerView. The adapter and the auth listener are
 * attached in onStart and detached in onStop, so updates flow only while the screen is visible.
 * mUser is shared by the query, the tap handler and the auth listener, which keeps it current and
 * leaves the screen on sign-out.
 */
package com.ixvidex.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixvidex.driver.adapters.ConversationAdapter;
import com.ixvidex.driver.models.ConversationModel;
import com.ixvidex.driver.utils.PrefsUtil;

import java.util.Map;

public class ConversationsActivity extends AbstractActivity implements
        ConversationAdapter.OnConversationSelectedListener {

    private static final String TAG = "ConversationsActivity";

    private ProgressBar mProgress;
    private RecyclerView mRecycler;
    private TextView mEmptyConversation;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private PrefsUtil mPrefs;
    private FirebaseUser mUser;

    private ConversationAdapter mAdapter;

    /**
     * Selects conversations whose members map holds a value above 0 for this user, highest value
     * first, at most 20; Firestore requires the first orderBy to be on the field used by the
     * inequality filter. Needs mPrefs and a non-null mUser.
     */
    private Query getQuery() {
        return FirebaseFirestore.getInstance()
                .collection("tenants")
                .document(mPrefs.getTenant())
                .collection("conversations")
                .whereGreaterThan("members." + mUser.getUid(), 0)
                .orderBy("members." + mUser.getUid(), Query.Direction.DESCENDING)
                .limit(20);
    }

    /**
     * Skipped when no user is signed in, which leaves mAdapter null; initUI, onStart and onStop
     * all tolerate that.
     */
    private void initAdapter() {
        if (mUser == null) return;
        mAdapter = new ConversationAdapter(getQuery(), this, this) {
            @Override
            protected void onError(FirebaseFirestoreException e) {
                mEmptyConversation.setText(getString(R.string.error_conversation));
                mEmptyConversation.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            protected void onDataChanged() {
                mEmptyConversation.setText(getString(R.string.aun_no_has_iniciado_una_conversacion));
                mEmptyConversation.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
                mRecycler.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
                mProgress.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        };
    }

    private void initInstances() {
        mPrefs = new PrefsUtil(this);

        mAuth = FirebaseAuth.getInstance();
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        if (mUser == null) {
            startActivity(new Intent(ConversationsActivity.this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }
        // Subscribes to a messaging topic named after the user id.
        FirebaseMessaging.getInstance().subscribeToTopic(mUser.getUid());
    }

    private void initListeners() {
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull final FirebaseAuth firebaseAuth) {
                final FirebaseUser user = firebaseAuth.getCurrentUser();
                // mUser follows the current auth state, so later queries and the tap handler use
                // whoever is signed in now.
                mUser = user;
                if (user == null) {
                    startActivity(new Intent(ConversationsActivity.this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }
        };
    }

    private void initUI() {
        mProgress = findViewById(R.id.progress);
        mRecycler = findViewById(R.id.recycler);
        mEmptyConversation = findViewById(R.id.emptyConversation);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onConversationSelected(final DocumentSnapshot snapshot, final String conversationName) {
        ConversationModel conversation = snapshot.toObject(ConversationModel.class);
        if (conversation != null) {
            Intent intent = new Intent(ConversationsActivity.this, MessagesActivity.class);
            intent.putExtra("conversationId", snapshot.getId());
            intent.putExtra("rideId", conversation.getRideId());
            intent.putExtra("displayName", conversationName);
            // The other participant is any member key that isn't the current user; if there are
            // several, the last one in the map's iteration order is the one sent.
            for (Map.Entry<String, Long> member : conversation.getMembers().entrySet()) {
                if (!member.getKey().equals(mUser.getUid())) {
                    intent.putExtra("userId", member.getKey());
                }
            }
            startActivity(intent);
        } else {
            Toast.makeText(ConversationsActivity.this, "Ocurrió un error, por favor intenta más tarde.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initInstances();
        initListeners();
        initAdapter();
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the stored current conversation id while this list is in front.
        mPrefs.setCurrentConversationId("");
        if (mAdapter != null) mAdapter.startListening();
        if (mAuthListener != null) mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null) mAdapter.stopListening();
        if (mAuthListener != null) mAuth.removeAuthStateListener(mAuthListener);
    }

}
