/*
 * Shows one ride, read from the launching Intent under "ride", and lets the driver hand it back
 * for reassignment. onCreate sets up the toolbar, then calls initInstances before initUI, because
 * initUI and updateUI read mRide and mPrefs. The reassign button leads to rideReject, then
 * tripRejected, which shows a progress dialog and waits for rejectedTrip, a callable Firebase
 * function whose reply gives a "rechazado" flag. Only a successful call whose flag is true shows
 * the reassigned toast and closes the screen; every other outcome logs a warning and shows an
 * error toast.
 */
package com.ixvidex.driver;

import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.utils.PrefsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RideDetailsActivity extends BaseActivity {
    private static final String TAG = RideDetailsActivity.class.getSimpleName();

    private TextView mOriginAddress;
    private TextView mDestinationAddress;
    private MaterialCardView mDestinationLayout;

    private FirebaseFunctions mFunctions;
    private PrefsUtil mPrefs;
    /**
     * Deserialized from the Intent. It is used for the toolbar title, for the address texts in
     * updateUI and for the trip id sent by rideReject.
     */
    private Trip mRide;
    /**
     * Only state 4 in updateUI changes this button's visibility; in other states it stays as the
     * layout inflates it.
     */
    private ExtendedFloatingActionButton mReassing;

    /**
     * Precondition: the launching Intent must carry a Trip under "ride". Without it mRide is null,
     * and the title line and updateUI would dereference it.
     */
    private void initInstances() {
        mFunctions = FirebaseFunctions.getInstance();
        mRide = (Trip) getIntent().getSerializableExtra("ride");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(mRide.getNombre());
        mPrefs = new PrefsUtil(this);
    }

    private void initUI() {
        mOriginAddress = findViewById(R.id.originAddress);
        mDestinationLayout = findViewById(R.id.destinationLayout);
        mDestinationAddress = findViewById(R.id.destinationAddress);
        mReassing = findViewById(R.id.reasignButton);
        mReassing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rideReject();
            }
        });
        updateUI(mRide.getEstado());
    }

    /**
     * Sends the stored API key, the trip id and the stored taxi id, with a 60-second timeout. If
     * the call fails, getResult in the continuation throws, so the returned task fails as well and
     * tripRejected treats it as an error.
     */
    private Task<Boolean> rejectedTrip(String viaje_id) {
        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefs.getApiKey());
        data.put("viaje_id", viaje_id);
        data.put("movil_id", mPrefs.getTaxi());

        return mFunctions
                .getHttpsCallable("httpOnCallConductoresViajeV3RechazarViaje")
                .withTimeout(60L, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public @NonNull
                    Boolean then(@NonNull Task<HttpsCallableResult> task) {
                        HttpsCallableResult result = task.getResult();
                        Log.d(TAG, "Result: " + result.getData().toString());
                        // The reply data must be a map. A missing "rechazado" key yields null, and
                        // so does a reply that is not a Boolean; tripRejected takes only true as
                        // a reassignment.
                        return (Boolean) ((Map<String, Object>) result.getData()).get("rechazado");
                    }
                });
    }

    /**
     * Does nothing when no ride is loaded. It shows a toast only when the stored connection flag
     * is false.
     */
    private void rideReject() {
        if (mPrefs.getConnection()) {
            if (mRide != null)
                tripRejected(mRide.getViaje_id());
        } else
            Toast.makeText(this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();

    }

    /**
     * The progress dialog is hidden first in the completion listener, so it closes on success and
     * on failure alike.
     */
    private void tripRejected(String tripId) {
        showProgressDialog("Reasignando...");
        rejectedTrip(tripId)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        hideProgressDialog();
                        // Failure, a false flag and a null flag (key missing or not a Boolean) all
                        // take the error branch. For example, a reply of {"rechazado": false}
                        // gives a successful task whose result is not TRUE, so the screen stays
                        // open.
                        if (!task.isSuccessful() || !Boolean.TRUE.equals(task.getResult())) {
                            // This is null when the task succeeded but the flag was not true, so
                            // the warning below is logged without a throwable.
                            Exception e = task.getException();
                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ffe.getCode();
                                Object details = ffe.getDetails();
                            }
                            Log.w(TAG, "viajeRechazarViajeAsignado:onFailure", e);
                            Toast.makeText(RideDetailsActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RideDetailsActivity.this, getString(R.string.viaje_reasignado), Toast.LENGTH_LONG).show();
                            // Closes the details screen once the trip has been handed off.
                            finish();
                        }
                    }
                });
    }

    /**
     * Muestra los datos del viaje según su estado.
     *
     * @param tripState Trip state.
     */
    private void updateUI(int tripState) {
        // Establecemos textos para el Layout 1 (Origen)
        mOriginAddress.setText(String.format("%s%s",
                mRide.isConductorFemenino() ? "♀ " : "",
                mRide.getDireccion() != null
                        ? mRide.getDireccion() + String.format("%s",
                        mRide.getComentarios() != null && !mRide.getComentarios().equals(" ")
                                ? "," + mRide.getComentarios()
                                : "")
                        : "El origen no fué indicado"));
        // Only states 4 and 2 change the screen; any other state leaves the reassign button and
        // the destination card as inflated.
        switch (tripState) {
            case 4:
                if (mPrefs.isReassignButtonEnabled())
                    mReassing.show();
                else
                    mReassing.hide();

                break;
            case 2:
                mDestinationLayout.setVisibility(View.VISIBLE);
                // Same pattern as the origin, but with a comma and a space. For example, "Calle 5"
                // with comment "casa" gives "Calle 5, casa", and a comment of " " adds nothing.
                mDestinationAddress.setText(String.format("%s", mRide.getDestinationAddress() != null
                        ? mRide.getDestinationAddress() + String.format("%s", mRide.getDestinationComment() != null && !mRide.getDestinationComment().equals(" ") ? ", " + mRide.getDestinationComment() : "")
                        : "El destino no fué indicado"));
                break;
            default:
                break;
        }

        // Runs after the origin text is final, so phone numbers in the address or comments become
        // tappable. The origin text is an optional "♀ " prefix, then the address, then "," and the
        // comment unless the comment is null or a single space. For example, "Av 1" with "puerta"
        // gives "Av 1,puerta".
        Linkify.addLinks(mOriginAddress, Linkify.PHONE_NUMBERS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);
        // Setup Toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must run before initUI, which reads mRide and mPrefs set here.
        initInstances();
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates an empty menu, so the toolbar shows only the up arrow.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a dialog shown by tripRejected if the activity is destroyed before the call
        // completes.
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
