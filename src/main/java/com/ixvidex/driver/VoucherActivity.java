/*
 * Lets a driver record a voucher payment for a ride and then close the current trip. On create it
 * fetches the list of baucheras (id and name pairs) from a callable cloud function and fills a
 * spinner with them. Picking an entry stores its id and name in fields that the form reads later.
 * Pressing send validates the amount, the receipt number and the selection, then calls a second
 * function with them and the stored trip id. Only when that call reports true does backMain set
 * the driver status to 1, close any stored trip in the tenant's database and finish the activity.
 */
package com.ixvidex.driver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.ixvidex.driver.events.LocationEvent;
import com.ixvidex.driver.models.BaucheraModel;
import com.ixvidex.driver.utils.PrefsUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class VoucherActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "VoucherActivity";

    /**
     * Used for both callable functions; set in initInstances.
     */
    private FirebaseFunctions mFunctions;
    // Firebase instance variables
    private FirebaseUser mUser;
    /**
     * Points at tenants/<tenant>, so every path written through it is relative to that tenant's
     * node.
     */
    private DatabaseReference mDatabase;

    /**
     * Source of the api key, taxi id, tenant and stored trip id that the requests and database
     * paths use.
     */
    private PrefsUtil mPrefsUtil;

    private EditText mAmountRide, mNumberBaucher;
    private TextInputLayout mAmountTil, mNumberTil;
    private TextView mBaucheraError;
    private Spinner mSpinnerBauchers;

    /**
     * Parallel to mBaucherDescription: index i of both lists is the same bauchera, and the spinner
     * shows the second list, so a spinner position indexes this one.
     */
    private ArrayList<BaucheraModel> mBauchers;
    private ArrayList<String>mBaucherDescription;

    /**
     * 0 means nothing is selected; validateForm blocks sending while it is 0.
     */
    private int mBaucherId = 0;
    private String mBaucherName = "";

    /**
     * Called only after a voucher was accepted. Sets the driver status to 1 both in preferences
     * and in the database. If a trip id is stored, it closes the trip with one multi-path update,
     * so the four writes are applied together or not at all.
     */
    private void backMain() {
        mPrefsUtil.updateStatus(1);
        updateState(1);

        if (!mPrefsUtil.getTrip().isEmpty()) {
            // Kept for the completion below, which may run after the stored trip was cleared.
            final String trip = mPrefsUtil.getTrip();
            Map<String, Object> updatess = new HashMap<String, Object>();
            updatess.put("/viajes/" + mPrefsUtil.getTrip() +
                    "/estado_id", 6);
            updatess.put("/viajes_moviles/" + mPrefsUtil.getTaxi() +
                    "/" + mPrefsUtil.getTrip() + "/estado", 6);
            updatess.put("/viajes/" + mPrefsUtil.getTrip() +
                    "/fechaHoraFinalizado", System.currentTimeMillis());
            // A null value in updateChildren deletes the moviles/<taxi>/viaje_id child.
            updatess.put("/moviles/" + mPrefsUtil.getTaxi() + "/viaje_id", null);
            // Posted before the write is sent, so listeners get it whether or not the update
            // succeeds.
            EventBus.getDefault().post(new LocationEvent(new LatLng(0, 0), false, false));
            // The listener runs on success and on failure alike, so either way the per-taxi trip
            // entry is removed, the stored trip is cleared and the activity finishes.
            mDatabase.updateChildren(updatess).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    mDatabase.child("viajes_moviles")
                            .child(mPrefsUtil.getTaxi())
                            .child(trip).removeValue();
                    mPrefsUtil.updateTrip("");
                    finish();
                }
            });
        } else
            finish();

    }

    /**
     * The progress dialog is hidden in both branches. Only a successful call whose result is true
     * leads to backMain; otherwise the form stays open so the driver can send it again.
     */
    private void createBaucher() {
        showProgressDialog("Enviando...");
        insertarBaucher()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        hideProgressDialog();
                        // Boolean.TRUE.equals also treats a missing or null "result" flag as a
                        // failure instead of throwing while unboxing it.
                        if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                            Toasty.success(VoucherActivity.this, "Baucher enviado...",
                                    Toast.LENGTH_LONG, true).show();
                            backMain();
                        } else {
                            Exception e = task.getException();
                            Log.w(TAG, "devolverBaucheras:onFailure", e);
                            Toasty.error(VoucherActivity.this, "Error vuelve a intentar...",
                                    Toast.LENGTH_LONG, true).show();
                        }
                    }
                });
    }

    /**
     * Sends the api key and the user's uid to the list function and turns the response's "data"
     * entry back into a JSON string with Gson, which is the form populateBauchers parses. If the
     * call failed, getResult throws inside the continuation, so the returned task fails with that
     * exception and loadBauchers only logs it.
     */
    private Task<String> devolverBaucheras() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("apiKey", mPrefsUtil.getApiKey());
        datas.put("uid", mUser.getUid());
        return mFunctions.getHttpsCallable("httpOnCallConductoresVouchersV2GetVoucheras")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(datas)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {
                        Log.d(TAG, "Result: " + task.getResult().getData().toString());
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        Gson g = new Gson();
                        return g.toJson(result.get("data"));
                    }
                });
    }

    /**
     * Must run before loadBauchers and before any click, since every request reads mPrefsUtil,
     * mUser, mDatabase or mFunctions, which are set here.
     */
    private void initInstances() {
        mPrefsUtil = new PrefsUtil(this);
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference().child("tenants").child(mPrefsUtil.getTenant());
        mFunctions = FirebaseFunctions.getInstance();
    }

    /**
     * Binds views and listeners. The spinner listener reads mBauchers, which is filled only after
     * populateBauchers has run.
     */
    private void initUI() {
        mAmountRide = findViewById(R.id.field_amount);
        mAmountTil = findViewById(R.id.til_amount);
        mNumberBaucher = findViewById(R.id.field_number);
        mNumberTil = findViewById(R.id.til_number);
        mBaucheraError = findViewById(R.id.bauchera_error);
        mSpinnerBauchers = findViewById(R.id.spinnerbaucher);

        findViewById(R.id.send_voucher).setOnClickListener(this);

        mSpinnerBauchers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mBaucheraError.setVisibility(View.GONE);
                // Position p in the spinner is index p in mBauchers because both lists were built
                // in the same loop. An entry whose JSON had no id holds 0 and so still counts as
                // no selection.
                mBaucherId = mBauchers.get(position).getBaucheraId();
                mBaucherName = mBauchers.get(position).getDescription();
                Log.d(TAG, "onItemSelected: " + mBaucherName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Toasty's config is a shared instance, so these colours apply to every Toasty toast shown
        // afterwards, not only on this screen.
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.colorRed)) // optional
                .setSuccessColor(getResources().getColor(R.color.colorGreen)) // optional
                .setInfoColor(getResources().getColor(R.color.colorBlue)) // optional
                .setWarningColor(getResources().getColor(R.color.colorOrange)) // optional
                .apply();
    }

    /**
     * Builds the request from the form. The amount and receipt number are parsed as ints, so the
     * text "1500" becomes 1500. The stored trip id is added as an int only when one exists, so
     * otherwise the key is absent. bauchera_id is the spinner selection, which validateForm keeps
     * non-zero.
     */
    private Task<Boolean> insertarBaucher() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("apiKey", mPrefsUtil.getApiKey());
        if (!mPrefsUtil.getTrip().isEmpty())
            datas.put("viaje_id", Integer.parseInt(mPrefsUtil.getTrip()));
        datas.put("monto", Integer.parseInt(mAmountRide.getText().toString()));
        datas.put("baucher", Integer.parseInt(mNumberBaucher.getText().toString()));
        datas.put("bauchera_id", mBaucherId);

        return mFunctions.getHttpsCallable("httpOnCallConductoresVouchersV2SetVoucher")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(datas)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(@NonNull Task<HttpsCallableResult> task) {
                        Log.d(TAG, "Result: " + task.getResult().getData().toString());
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        // The function's "result" flag becomes the task value. createBaucher
                        // takes only true as sent.
                        return (Boolean) result.get("result");
                    }
                });

    }

    /**
     * Shows a progress dialog for the fetch and hides it on either outcome. On failure the spinner
     * stays empty, mBaucherId stays 0 and validateForm keeps the form from being sent.
     */
    private void loadBauchers() {
        showProgressDialog("Cargando bauchera...");
        devolverBaucheras().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                hideProgressDialog();
                if (task.isSuccessful()) {
                    Log.d(TAG, "onComplete: " + task.getResult());
                    populateBauchers(task.getResult());
                } else {
                    Exception e = task.getException();
                    Log.w(TAG, "devolverBaucheras:onFailure", e);
                }
            }
        });
    }

    /**
     * Expects a JSON array of objects with "id" and "nombre"; optInt and optString give 0 and an
     * empty string when a key is missing. For example, [{"id":3,"nombre":"A"}] yields one model
     * with id 3 and a spinner entry "A". The lists are replaced rather than appended to, so a
     * second load does not duplicate entries.
     */
    private void populateBauchers(String bauchers) {
        try {

            JSONArray array = new JSONArray(bauchers);
            mBauchers = new ArrayList<>();
            mBaucherDescription = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject concepto = array.getJSONObject(i);
                BaucheraModel model = new BaucheraModel(concepto.optInt("id"),
                        concepto.optString("nombre"));
                mBauchers.add(model);
                mBaucherDescription.add(model.getDescription());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, mBaucherDescription);
            // Setting the adapter makes the spinner select its first entry, which calls
            // onItemSelected and fills mBaucherId without any tap.
            mSpinnerBauchers.setAdapter(dataAdapter);

        } catch (JSONException e) {
            // On a parse error nothing is shown to the user and the spinner keeps its previous
            // adapter.
            e.printStackTrace();
        }
    }

    /**
     * Writes status to moviles/<taxi>/estado/s under the tenant node. The user is read again, so
     * the write is skipped when nobody is signed in. Once the write completes, the dialog is
     * hidden and any error is shown as a toast.
     */
    private void updateState(int status) {
        showProgressDialog("Actualizando estado...");
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        if (mUser != null) {
            Map<String, Object> updatess = new HashMap<String, Object>();
            updatess.put("/moviles/" + mPrefsUtil.getTaxi() + "/estado/s", status);
            mDatabase.updateChildren(updatess, new DatabaseReference.CompletionListener() {

                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    hideProgressDialog();
                    if (databaseError != null)
                        Toasty.error(VoucherActivity.this,
                                "Error, vuelve a intentarlo\n" + databaseError.getMessage(),
                                Toast.LENGTH_LONG, true).show();
                }
            });
        }
    }

    /**
     * Clears the errors from the last attempt first. It then checks the amount, the receipt number
     * and the selection in that order and stops at the first failure, so only one message shows at
     * a time. Only emptiness is checked here; the text is parsed later in insertarBaucher.
     */
    private boolean validateForm() {
        String amount = mAmountRide.getText().toString();
        String number = mNumberBaucher.getText().toString();

        mAmountTil.setError(null);
        mNumberTil.setError(null);
        mBaucheraError.setVisibility(View.GONE);

        if (amount == null || amount.isEmpty()) {
            mAmountTil.setError("Ingrese el importe del viaje");
            return false;
        }

        if (number == null || number.isEmpty()) {
            mNumberTil.setError("Ingrese el número del comprobante");
            return false;
        }

        if (mBaucherId == 0) {
            mBaucheraError.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /**
     * Only the send button is registered with this listener, in initUI.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.send_voucher) {
            if (validateForm()) {
                createBaucher();
            }
        }
    }

    /**
     * The order matters: the layout must be set before initUI looks up its views, and loadBauchers
     * needs the services from initInstances and the spinner from initUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initInstances();
        initUI();
        loadBauchers();
    }

    /**
     * Hides a progress dialog that a pending call may still be showing when the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }
}
