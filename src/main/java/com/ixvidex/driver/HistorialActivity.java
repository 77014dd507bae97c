/*
 * The vehicle's trip history from the REST API (ApiClient), first page of 20, with the signed-in
 * user's ID token as bearer. Each trip becomes a HistoryModel row of HistoryAdapter.
 */
package com.ixvidex.driver;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.ixvidex.driver.adapters.HistoryAdapter;
import com.ixvidex.driver.api.ApiClient;
import com.ixvidex.driver.api.VehicleTripHistoryResponse;
import com.ixvidex.driver.models.HistoryModel;
import com.ixvidex.driver.utils.PrefsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistorialActivity extends AbstractActivity {

    private static final String TAG = "HistorialActivity";

    /**
     * The adapter is given this same list, so rows change only by refilling it here and notifying.
     */
    private final ArrayList<HistoryModel> mTrips = new ArrayList<>();
    private HistoryAdapter mAdapter;
    private PrefsUtil mPrefs;

    /**
     * Status and creation time arrive as text; the local time is read as "yyyy-MM-dd HH:mm:ss" (a
     * "T" separator is accepted). A value that does not parse stays 0.
     */
    private HistoryModel toHistory(VehicleTripHistoryResponse.VehicleTrip trip) {
        HistoryModel model = new HistoryModel();
        model.setKey(String.valueOf(trip.getId()));
        model.setName(trip.getClienteNombre());
        model.setDir(trip.getDomicilioCalleNombre());
        model.setPrecio(trip.getPrice());
        model.setFiltros(trip.getFiltersList());
        try {
            // A null or non-numeric status throws NumberFormatException and leaves the model's
            // default.
            model.setStatus(Integer.parseInt(trip.getAssignedTripStatus()));
        } catch (NumberFormatException e) {
            Log.w(TAG, "status of trip " + trip.getId(), e);
        }
        try {
            // String.valueOf turns null into "null", which fails and is logged. parse reads from
            // the start and ignores trailing text such as fractional seconds. The device's time
            // zone is used.
            model.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(String.valueOf(trip.getCreadoLocal()).replace('T', ' ')).getTime());
        } catch (ParseException e) {
            Log.w(TAG, "time of trip " + trip.getId(), e);
        }
        return model;
    }

    private void loadHistory(String idToken) {
        // Integer.parseInt throws here if the stored taxi is not a number, before any request is
        // sent.
        ApiClient.getClient().getVehicleTripHistory("Bearer " + idToken, mPrefs.getTenant(),
                Integer.parseInt(mPrefs.getTaxi()), mPrefs.getApiKey(), 20, 0)
                .enqueue(new Callback<VehicleTripHistoryResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<VehicleTripHistoryResponse> call,
                                           @NonNull final Response<VehicleTripHistoryResponse> response) {
                        // Retrofit answers on the main thread only on a device; post it there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared first, so a response with no body or no data empties the
                                // list.
                                mTrips.clear();
                                if (response.body() != null && response.body().getData() != null) {
                                    for (VehicleTripHistoryResponse.VehicleTrip trip : response.body().getData()) {
                                        mTrips.add(toHistory(trip));
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Call<VehicleTripHistoryResponse> call, @NonNull Throwable t) {
                        // A failure is only logged; the list keeps what it showed.
                        Log.w(TAG, "getVehicleTripHistory failed", t);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);
        showToolbar(getString(R.string.historial));
        mPrefs = new PrefsUtil(this);
        mAdapter = new HistoryAdapter(this, mTrips, mPrefs.getVisibilityDetails());
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);
        // With no signed-in user no request is made and the list stays empty.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // false reuses a cached token; a failed fetch has no listener, so nothing loads.
            user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult result) {
                    loadHistory(result.getToken());
                }
            });
        }
    }
}
