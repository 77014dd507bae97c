/*
 * Lets the signed-in user ask for an operator chat by pushing a request record to the tenant's
 * chat_operador list in the Firebase Realtime Database. onCreate resolves the tenant reference,
 * the current user and the taxi_prefs store, and the button handler built in onCreateView reads
 * all three, so a request can only go out after both have run. A tap first checks PrefsUtil's
 * connection flag, then either writes the record or shows an offline toast.
 */
package com.ixvidex.driver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvidex.driver.R;
import com.ixvidex.driver.models.ChatOperator;
import com.ixvidex.driver.models.Room;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.viewholders.RoomViewHolder;

public class ChatFragment extends Fragment {

    /**
     * Root of the current tenant's data, tenants/<tenant>; sendOperator writes beneath it, so it
     * has to be set in onCreate before any tap.
     */
    DatabaseReference tenantRef;

    private ProgressBar progressBar;
    private LinearLayout cointeinerEmpty;
    private RelativeLayout cointeinerRecycler;

    private FirebaseRecyclerAdapter<Room, RoomViewHolder> mAdapter;
    private FirebaseUser mUser;

    private PrefsUtil mPrefsUtil;
    /**
     * The raw taxi_prefs store, read directly for movil_id alongside the PrefsUtil wrapper that
     * supplies the tenant and the connection flag.
     */
    private SharedPreferences mPrefs;

    private void sendOperator(){

        // push() creates a new unique child key, so every tap adds another request rather than
        // replacing the previous one; movil_id falls back to an empty string when none is stored.
        tenantRef.child("chat_operador").push().setValue(
                new ChatOperator(
                        mUser.getDisplayName(),
                        mUser.getUid(),
                        mPrefs.getString("movil_id", ""),
                        FirebaseInstanceId.getInstance().getToken())
            ).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Runs on completion; a failed write is reported so the driver can ask again.
                if (task.isSuccessful()) {
                    Toast.makeText(getActivity(),"Solicitud de chat enviada", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Orders the children of the given reference by their t value, ascending, with no limit on how
     * many are returned.
     */
    public Query getQuery(DatabaseReference databaseReference) {
        return databaseReference.orderByChild("t");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefsUtil = new PrefsUtil(getActivity());
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        tenantRef = FirebaseDatabase.getInstance().getReference()
                .child("tenants")
                .child(mPrefsUtil.getTenant());

        mPrefs = getActivity().getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE);
        // Expects a signed-in user at this point, since the uid is read straight from the current
        // user.
        Log.d("firebase", mUser.getUid());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        RecyclerView recycler = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        cointeinerEmpty = rootView.findViewById(R.id.cointeinerEmpty);
        cointeinerRecycler = rootView.findViewById(R.id.cointeinerRecycler);

        // One span in vertical orientation, so the items stack as a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        recycler.setItemAnimator(new DefaultItemAnimator());

        recycler.setLayoutManager(staggeredGridLayoutManager);
        recycler.setHasFixedSize(true);

        Button sendOperator = rootView.findViewById(R.id.sendOperator);

        sendOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection flag is read at tap time; when it reports no connection, the
                // toast is shown and no write is attempted.
                if (mPrefsUtil.getConnection()){
                    sendOperator();
                } else{
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Sin conexión a internet", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the adapter is never created in this fragment
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
