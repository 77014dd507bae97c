/*
 * Loads contacts from a Firestore query and lists them, one item_contact row with name and phone
 * each. get runs the query, maps every returned document to a ContactModel and appends it to the
 * in-memory list, then refreshes the view and calls onDataChanged. On failure it calls
 * onQueryError and adds no rows. Both hooks are empty here and the constructor is protected, so
 * outside this package the adapter is created through a subclass that may override them.
 */
package com.ixvidex.driver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvidex.driver.R;
import com.ixvidex.driver.models.ContactModel;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * Starts empty, so the list shows nothing until get has completed.
     */
    private ArrayList<ContactModel> mContacts = new ArrayList<>();
    private Query mQuery;
    private OnContactSelectedListener mListener;

    protected ContactAdapter(Query query, OnContactSelectedListener listener) {
        mQuery = query;
        mListener = listener;
    }

    private ContactModel getContact(int index) {
        return mContacts.get(index);
    }

    /**
     * Does nothing when the query is null. Each call appends and never clears, so calling it twice
     * lists every contact twice.
     */
    public void get() {
        if (mQuery != null) {
            mQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                ContactModel model = document.toObject(ContactModel.class);
                                mContacts.add(model);
                            }
                        }
                    } else {
                        // The task's exception is cast to FirebaseFirestoreException and handed to
                        // the hook; no rows are added.
                        onQueryError((FirebaseFirestoreException) task.getException());
                    }
                    // Runs in both branches, so the view is refreshed and onDataChanged is called
                    // even after an error.
                    notifyDataSetChanged();
                    onDataChanged();
                }
            });
        }
    }

    /**
     * Called after every completed query, whether it succeeded or not.
     */
    protected void onDataChanged(){}

    protected void onQueryError(FirebaseFirestoreException e){}

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getContact(position), mListener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact,
                parent, false);

        return new ViewHolder(view);
    }

    public interface OnContactSelectedListener {
        void onContactSelected(ContactModel contactModel);
    }


    /**
     * Static, so it holds no reference to the adapter; the click listener comes in through bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, phoneView;

        ViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            phoneView = itemView.findViewById(R.id.phone);
        }

        /**
         * Sets the click listener again on each bind, so a recycled view reports the contact it
         * now shows. A null listener makes taps do nothing.
         */
        void bind(final ContactModel contactModel, final OnContactSelectedListener contactListener) {
            nameView.setText(contactModel.getName());
            phoneView.setText(contactModel.getPhone());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactListener != null)
                        contactListener.onContactSelected(contactModel);
                }
            });
        }
    }
}
