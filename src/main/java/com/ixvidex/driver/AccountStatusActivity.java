/*
 * Shows the vehicle's account movements and balance for one calendar month at a time. onCreate
 * prepares preferences, Firebase Functions and mCalendar, builds the list UI, then loads the
 * current month. The toolbar items move mCalendar a month forward or back, or reload it, and each
 * path ends in initCalendar, which turns the month into first and last day strings for
 * getAmountData. getAmountData clears the list, calls the httpOnCallGetVehicleAccountState
 * callable, and on completion either fills the list and balance or shows an error dialog that
 * closes the screen.
 */
package com.ixvidex.driver;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.ixvidex.driver.adapters.AccountAdapter;
import com.ixvidex.driver.adapters.AccountStatusAdapter;
import com.ixvidex.driver.models.AccountConcepts;
import com.ixvidex.driver.models.AccountMovements;
import com.ixvidex.driver.utils.ConstantUtil;
import com.ixvidex.driver.utils.PrefsUtil;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatusActivity extends BaseActivity implements AccountStatusAdapter.OnConceptSelectedListener {
    private static final String TAG = AccountStatusActivity.class.getSimpleName();
    private TextView mTotal;
    private FirebaseFunctions mFunctions;
    /**
     * Holds day 1 of the month on screen; every navigation method reads it and writes it back.
     */
    private Calendar mCalendar;
    /**
     * The same list instance is given to the adapter, so it is only cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<AccountMovements> mMovements;
    private AccountAdapter mNewAdapter;
    private PrefsUtil mPrefsUtil;
    private LinearLayout mEmptyLayout;
    private LinearLayout mRecyclerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_status);

        initInstances();
        initUI();

        // Must run after initInstances and initUI, since it uses mCalendar, the action bar,
        // mMovements and mNewAdapter.
        initCalendar(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_status, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load can still be pending when the screen closes, so the dialog shown by getAmountData
        // is hidden here as well.
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            return true;
        } else if (id == R.id.action_next) {
            gotoNextMonth();

            return true;
        } else if (id == R.id.action_prev) {
            gotoPrevMonth();

            return true;
        } else if (id == R.id.action_payment_code) {
            startActivity(new Intent(this, PaymentCodeActivity.class));

            return true;
        } else if (id == R.id.action_refresh) {
            gotoRefreshMonth();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Selecting a concept does nothing on this screen.
     */
    @Override
    public void onConceptSelected(AccountConcepts item) { }

    private void dialogError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ocurrió un error");
        // Not cancelable and its only button finishes the activity, so any load error ends the
        // screen.
        builder.setCancelable(false);
        builder.setMessage(message)
                .setPositiveButton("VOLVER", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void getAmountData(String dateFrom, String dateTo) {
        showProgressDialog("Cargando...");
        Log.d(TAG, "From: " + dateFrom + " to: " + dateTo);

        // The previous month's rows and total are cleared before the request so they are not shown
        // under the new month's title.
        mMovements.clear();
        mNewAdapter.notifyDataSetChanged();
        mTotal.setText("");

        getAmountDataFunction(dateFrom, dateTo)
                .addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                    @Override
                    public void onComplete(@NonNull Task<Map<String, Object>> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            Map<String, Object> result = task.getResult();
                            // The callable answers with a "data" or an "error" map; if neither is
                            // present, the list simply stays empty. The casts fail with
                            // ClassCastException if either value is not a map.
                            Map<String, Object> data = (Map<String, Object>) result.get("data");
                            Map<String, Object> error = (Map<String, Object>) result.get("error");

                            if (data != null) {
                                // Movements are serialized back to JSON so populateAmount can read
                                // them with org.json; a missing list becomes the text "null",
                                // which JSONArray rejects and populateAmount catches.
                                populateAmount(new Gson().toJson(data.get("movements")));
                                // Without a balance the total keeps the empty text set before the
                                // request.
                                if (data.get("balance") != null) {
                                    updateAmount(data.get("balance"));
                                }
                            } else if (error != null) {
                                String errorMessage = (String) error.get("message");
                                dialogError(errorMessage);
                            }
                        } else {
                            // Network errors, the 60 second timeout and exceptions from the
                            // continuation all arrive here.
                            Exception e = task.getException();
                            Log.w(TAG, "getAmountDataFunction:onFailure", e);
                            dialogError("Por favor intente más tarde");
                        }
                    }
                });
    }

    private Task<Map<String, Object>> getAmountDataFunction(String dateFrom, String dateTo) {
        Map<String, Object> data = new HashMap<>();
        data.put("api_key", mPrefsUtil.getApiKey());
        data.put("vehicle_id", mPrefsUtil.getTaxi());
        data.put("date_from", dateFrom);
        data.put("date_to", dateTo);

        // Only the "remisoeste" tenant asks for only_balance true; every other tenant sends false.
        if (mPrefsUtil.getTenant().equals("remisoeste")) {
            data.put("only_balance", true);
        } else {
            data.put("only_balance", false);
        }

        return mFunctions
                .getHttpsCallable("httpOnCallGetVehicleAccountState")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data).continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        Log.d(TAG, "Result: " + task.getResult().getData().toString());
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    private void gotoNextMonth() {
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);

        // Day 1 is set along with the month so that moving on from a 31st cannot spill into the
        // month after; month 11 (December) of year Y becomes January of Y+1.
        if (month < Calendar.DECEMBER) {
            mCalendar.set(year, month + 1, 1);
        } else {
            mCalendar.set(year + 1, Calendar.JANUARY, 1);
        }

        initCalendar(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
    }

    private void gotoPrevMonth() {
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);

        // Mirror of gotoNextMonth: January of year Y becomes December of Y-1.
        if (month > Calendar.JANUARY) {
            mCalendar.set(year, month - 1, 1);
        } else {
            mCalendar.set(year - 1, Calendar.DECEMBER, 1);
        }

        initCalendar(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
    }

    /**
     * Reloads the month already shown without moving mCalendar.
     */
    private void gotoRefreshMonth() { initCalendar(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)); }

    private void initCalendar(int year, int month) {
        mCalendar.set(year, month, 1);

        if (getSupportActionBar() != null) {
            // MONTH_NAMES is indexed with the zero-based Calendar.MONTH value, so it needs twelve
            // entries.
            getSupportActionBar().setTitle(ConstantUtil.MONTH_NAMES[month]);
            getSupportActionBar().setSubtitle(String.valueOf(year));
        }

        DateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // toCalendar starts from the current time, but only its date is formatted, so the time of
        // day does not matter.
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        );

        getAmountData(fromSdf.format(mCalendar.getTime()), fromSdf.format(toCalendar.getTime()));
    }

    private void initInstances() {
        this.mPrefsUtil = new PrefsUtil(this);
        this.mFunctions = FirebaseFunctions.getInstance();
        this.mCalendar = Calendar.getInstance();
    }

    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mEmptyLayout = findViewById(R.id.empty_layout);
        mRecyclerLayout = findViewById(R.id.recycler_layout);
        mTotal = findViewById(R.id.total);

        // RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // The divider takes the layout manager's orientation, which is vertical by default.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(),
                mLinearLayoutManager.getOrientation()));

        mMovements = new ArrayList<>();
        mNewAdapter = new AccountAdapter(this, mMovements);
        recyclerView.setAdapter(mNewAdapter);
    }

    private void populateAmount(String array) {
        try {
            // Every element needs detail, date as a long and amount as a number; a missing key
            // jumps to the catch, skipping the visibility switch and the adapter refresh.
            JSONArray mArray = new JSONArray(array);
            for (int i=0; i < mArray.length(); i++) {
                JSONObject object = mArray.getJSONObject(i);
                mMovements.add(new AccountMovements(object.getString("detail"), object.getLong("date"), object.getDouble("amount")));
            }

            // A month with no movements shows the empty layout instead of the list.
            if (mMovements.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mRecyclerLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                mRecyclerLayout.setVisibility(View.VISIBLE);
            }

            mNewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateAmount(Object amount) {
        // German formatting groups with dots and uses a decimal comma with exactly two digits:
        // 1234.5 becomes "1.234,50", shown as "$1.234,50".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        String sAmount = nf.format(amount);
        mTotal.setText(String.format("$%s", sAmount));
        // A minus sign in the formatted text marks a negative balance, for example -12.3 giving
        // "-12,30", which is shown in red.
        if (sAmount.contains("-")) {
            mTotal.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        } else {
            mTotal.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        }
    }
}
