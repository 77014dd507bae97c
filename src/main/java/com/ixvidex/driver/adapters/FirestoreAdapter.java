/*
 * Holds the snapshots of the last query result in a list. Subclasses bind rows through getSnapshot
 * or getItem and may override onError and onDataChanged. An owner pairs startListening and
 * stopListening, for example in onStart and onStop.
 */
package com.ixvidex.driver.adapters;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

/**
 * RecyclerView adapter over the documents of a Firestore query. The query is listened to between
 * startListening and stopListening; each result replaces the whole list, in query order.
 */
public abstract class FirestoreAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements EventListener<QuerySnapshot> {

    /**
     * A null query makes startListening do nothing.
     */
    private Query mQuery;
    private ListenerRegistration mRegistration;
    private ArrayList<DocumentSnapshot> mSnapshots = new ArrayList<>();

    public FirestoreAdapter(Query query) {
        mQuery = query;
    }

    @Override
    public void onEvent(@Nullable QuerySnapshot documentSnapshots,
                        @Nullable FirebaseFirestoreException e) {
        // After an error, the rows from before are kept.
        if (e != null) {
            onError(e);
            return;
        }
        mSnapshots.clear();
        // A null snapshot leaves the list empty.
        if (documentSnapshots != null) {
            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                mSnapshots.add(snapshot);
            }
        }
        notifyDataSetChanged();
        // Runs after the notify, so overrides see the new count, for example to scroll to the last
        // row.
        onDataChanged();
    }

    /**
     * Calling it again while listening does nothing.
     */
    public void startListening() {
        // A registration that is present means it is already listening, so no second listener is
        // added.
        if (mQuery != null && mRegistration == null) {
            mRegistration = mQuery.addSnapshotListener(this);
        }
    }

    /**
     * Stops the listener and empties the list.
     */
    public void stopListening() {
        if (mRegistration != null) {
            mRegistration.remove();
            mRegistration = null;
        }
        // Rows disappear until listening starts again; onDataChanged is not called here.
        mSnapshots.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mSnapshots.size();
    }

    protected DocumentSnapshot getSnapshot(int index) {
        // The index must be below getItemCount.
        return mSnapshots.get(index);
    }

    protected DocumentSnapshot getItem(int index) {
        return getSnapshot(index);
    }

    protected void onError(FirebaseFirestoreException e) {
    }

    protected void onDataChanged() {
    }
}
