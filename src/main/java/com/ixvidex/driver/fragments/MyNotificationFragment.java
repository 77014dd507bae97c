/*
 * Lists the newest notifications for this taxi, read live from
 * tenants/<tenant>/notification_topic/<taxi> in the Firebase Realtime Database through a
 * FirebaseUI recycler adapter. onCreate fixes the tenant reference, and onCreateView builds the
 * list and a fresh adapter. onStart and onStop then start and stop its listening, so onCreateView
 * must run before onStart. Each data change hides the progress bar and shows either the empty
 * container or the list, depending on the item count.
 */
package com.ixvidex.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.ixvidex.driver.R;
import com.ixvidex.driver.models.Notification;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.viewholders.NotificationViewHolder;

public class MyNotificationFragment extends Fragment {

    private static final String TAG = "MyNotificationFragment";

    /**
     * Raw FirebaseRecyclerAdapter type; it is replaced on every view creation and started or
     * stopped in onStart and onStop.
     */
    private FirebaseRecyclerAdapter mAdapter;
    private RecyclerView mRecycler;
    private DatabaseReference mDatabase;
    private ProgressBar mProgressBar;
    private LinearLayout mContainerEmpty;
    private RelativeLayout mContainerRecycler;
    /**
     * Supplies the tenant id for the database root and the taxi id that selects the notification
     * topic.
     */
    private PrefsUtil mPrefs;

    /**
     * limitToLast takes the highest timestamps, so these are the 20 newest, listed oldest first.
     */
    public Query getQuery(DatabaseReference databaseReference) {
        // Last 20 notifications ordered by timestamp
        return databaseReference.orderByChild("timestamp").limitToLast(20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = new PrefsUtil(getActivity());

        mDatabase = FirebaseDatabase.getInstance().getReference()
                .child("tenants")
                .child(mPrefs.getTenant());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_notification, container, false);

        startViews(rootView);

        return rootView;
    }

    private FirebaseRecyclerAdapter newAdapter() {
        // Each taxi id has its own topic node, so only this taxi's notifications are queried.
        DatabaseReference topic = mDatabase.child("notification_topic").child(mPrefs.getTaxi());
        Query notificationQuery = getQuery(topic);

        // The options bind the adapter to the view's lifecycle owner, so FirebaseUI also starts,
        // stops and cleans it up with the view, alongside the explicit calls in onStart and
        // onStop.
        FirebaseRecyclerOptions<Notification> options =
                new FirebaseRecyclerOptions.Builder<Notification>()
                        .setQuery(notificationQuery, Notification.class)
                        .setLifecycleOwner(getViewLifecycleOwner())
                        .build();

        return new FirebaseRecyclerAdapter<Notification, NotificationViewHolder>(options) {

            @Override
            protected void onBindViewHolder(NotificationViewHolder viewHolder, int position,
                                            Notification notification) {
                // FirebaseUI has already turned the snapshot at this position into a Notification,
                // so binding only passes it to the holder.
                viewHolder.bindToNotification(notification);
            }

            @Override
            public void onDataChanged() {
                // Runs after FirebaseUI applies a batch of changes, including the first load; a
                // taxi with no notifications gets the empty container shown and the list hidden.
                super.onDataChanged();
                // set the visibility of the view
                mContainerEmpty.setVisibility((getItemCount() == 0) ? View.VISIBLE : View.GONE);
                mContainerRecycler.setVisibility((getItemCount() == 0) ? View.GONE : View.VISIBLE);
                // Hidden on every data change, so it disappears once the first load finishes, even
                // when that load is empty.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            @NonNull
            public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                           int viewType) {
                // Inflated with attachToRoot false because the RecyclerView attaches the row
                // itself.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_notification, parent, false);
                return new NotificationViewHolder(view);
            }
        };
    }

    /**
     * Has to run before onStart, because it creates the adapter that onStart starts listening on.
     */
    private void startViews(View pView) {
        mRecycler = pView.findViewById(R.id.recyclerView);
        mProgressBar = pView.findViewById(R.id.progressBar);
        mContainerEmpty = pView.findViewById(R.id.containerEmpty);
        mContainerRecycler = pView.findViewById(R.id.containerRecycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecycler.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default, so
        // lines separate the rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycler.getContext(), layoutManager.getOrientation());
        mRecycler.addItemDecoration(dividerItemDecoration);
        mRecycler.setHasFixedSize(true);

        // The adapter is rebuilt each time the view is created, replacing the previous one, which
        // stops listening with the view it belonged to.
        mAdapter = newAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start listening for Firebase updates
        mAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startListening in onStart, so no query listener stays attached while the
        // fragment is stopped.
        mAdapter.stopListening();
    }
}
