/*
 * Lists the trips recorded for this vehicle under viajes_moviles and lets the driver move the
 * vehicle between statuses with two buttons. onCreate builds the shared helpers, onCreateView
 * wires the buttons and the live trip adapter, and onStart/onStop register with EventBus and start
 * or stop that adapter, so the view must exist before onStart. Button presses and row actions call
 * remote callable functions, then mirror their outcome into PrefsUtil, multi-path database writes
 * and LocationEvent posts. The decisions read PrefsUtil's stored status, current trip id and
 * taximeter flag together with the adapter's item count. Status codes used here are 1 Libre, 2
 * Ocupado, 4 En camino, 7 Fuera de Servicio and 10 voucher.
 */
package com.ixvidex.driver.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.ixvidex.driver.BoucherActivity;
import com.ixvidex.driver.MainActivity;
import com.ixvidex.driver.MessageEditActivity;
import com.ixvidex.driver.MessagesActivity;
import com.ixvidex.driver.R;
import com.ixvidex.driver.database.TaxiDB;
import com.ixvidex.driver.events.LocationEvent;
import com.ixvidex.driver.events.MessageEvent;
import com.ixvidex.driver.events.StatusEvent;
import com.ixvidex.driver.models.AlertOperator;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.viewholders.TripViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Muestra los viajes asignados al móvil y permite cambiar su estado.
 */
public class TripsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = TripsFragment.class.getSimpleName();

    /**
     * Points at tenants/<tenant>, set once in startInstances, so every path written below is
     * relative to the current tenant.
     */
    DatabaseReference mDatabase;
    RelativeLayout mEmptyLayout, mContainerTrips;
    ProgressBar mProgressBar;
    /**
     * The two status buttons; both take short clicks and also long presses, which start the
     * panic-alert sequence.
     */
    private Button mChangeStatus, mOutService;
    /**
     * Looked up in the hosting activity's layout rather than this fragment's, so the map button
     * can switch to page 1 of the activity's pager.
     */
    ViewPager mPager;
    /**
     * Read again at each decision instead of cached, so status and current trip always reflect the
     * latest stored value.
     */
    PrefsUtil mPrefsUtil;
    /**
     * Supplies the per-trip unseen message count shown on each row.
     */
    TaxiDB mTaxidb;
    private String mRiderUID;
    /**
     * Built in startViews, so onStart, onStop, onClick and the event handlers all rely on
     * onCreateView having run first.
     */
    private FirebaseRecyclerAdapter mAdapter;
    /**
     * Taken in startInstances and read again in updateState; supplies the driver name in the
     * header and the identity sent with panic alerts.
     */
    private FirebaseUser mUser;
    private FirebaseFunctions mFunctions;
    private Vibrator mVibrator;
    /**
     * Retry counter for the accept and reject calls. It is reset to zero on success, when retries
     * run out or when the fragment is detached. A call that keeps failing runs four times in all
     * (counter 0, 1, 2, 3) before the error toast.
     */
    private int mCountFunctionCall = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the prefs helper, database reference and functions client
        // exist when startViews builds the adapter.
        startInstances();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_trips, container, false);
        startViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Registration is paired with the unregister in onStop; EventBus rejects a second
        // registration of the same subscriber, so the two must stay balanced.
        EventBus.getDefault().register(this);
        // Stays visible until the adapter's onDataChanged reports the first result.
        mProgressBar.setVisibility(View.VISIBLE);
        mAdapter.startListening();
        // Repaints the buttons from the stored status, because status events that arrived while
        // stopped were not delivered here.
        updateViews(mPrefsUtil.getStatus());
        // Status 10 is stored when the driver answers yes to the voucher question; while it
        // remains, every onStart sends the driver back to the voucher screen.
        if (mPrefsUtil.getStatus() == 10) {
            startActivity(new Intent(getActivity(), BoucherActivity.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        // Stops event delivery and the database listener while the fragment is not visible.
        EventBus.getDefault().unregister(this);
        mAdapter.stopListening();
    }

    /**
     * Cambiar estado a Ocupado o Fuera de Servicio
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        switch (v.getId()) {
            // The main button's behaviour depends on the current status; changeStatus holds that
            // logic.
            case R.id.btnLibre:
                changeStatus();
                break;
            case R.id.btnFuera:
                // Going out of service is allowed only from Libre with an empty trip list. With
                // status 1 and 0 rows it requests state 7. With status 1 and one row, or with
                // status 2 or 4, the driver gets the trip-in-progress notice. With status 7
                // nothing happens here; returning from 7 goes through the main button.
                if (mPrefsUtil.getStatus() == 1 && mAdapter.getItemCount() == 0) {
                    if (mPrefsUtil.getConnection()) {
                        // Sends the stored trip id, which is an empty string when no trip is
                        // stored.
                        switchState(mPrefsUtil.getTrip(), 7);
                    } else {
                        Toasty.error(getActivity(), getString(R.string.sin_conexion), Toast.LENGTH_LONG, true).show();
                    }
                } else if (mPrefsUtil.getStatus() != 7) {
                    Toasty.info(getActivity(), getString(R.string.viaje_en_progreso), Toast.LENGTH_LONG, true).show();
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Both buttons start the same panic sequence; returning true consumes the long press, so
        // the short-click handler does not also run.
        switch (v.getId()) {
            case R.id.btnLibre:
                onPanicBottom();
                break;
            case R.id.btnFuera:
                onPanicBottom();
                break;
        }
        return true;
    }

    @NonNull
    public Query getQuery(DatabaseReference databaseReference) {
        // Rows come back sorted by their creado child; FirebaseUI shows them in query order.
        return databaseReference.orderByChild("creado");
    }

    // Actualiza vista
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        Log.d(TAG, "onMessageEvent()");
        // Delivered on the main thread because updateViews changes button views and strings.
        updateViews(event.getStatus());
    }

    // Actualiza lista de mensajes
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.d(TAG, "onMessageEvent()");
        // Rebinding every row makes onBindViewHolder read the unseen counts from mTaxidb again.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * **********************************************************************************************************************************************************************************************
     * METODOS PRIVADOS
     * ***********************************************************************************************************************************************************************************************
     */

    /**
     * Cambia el estado del móvil mediante la función remota.
     *
     * @param rideId
     * @param newState
     */
    private void switchState(String rideId, int newState) {
        // The progress dialog is hidden first thing in the completion handler, whatever the
        // outcome.
        showProgressDialog(getString(R.string.progress_update_status));
        callSwitchState(rideId, newState)
                .addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                    @Override
                    public void onComplete(@NonNull Task<Map<String, Object>> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            Log.d(TAG, "onComplete: " + String.valueOf(task.getResult()));
                            // A successful call returns a map carrying either a data entry with a
                            // boolean result, or an error entry with a message.
                            Map<String, Object> result = task.getResult();
                            Map data = (Map) result.get("data");
                            Map error = (Map) result.get("error");
                            if (data != null) {
                                boolean success = (boolean) data.get("result");
                                if (success) {
                                    Log.d(TAG, "onComplete: " + data.get("result").toString());

                                    // Only the client-side effects of states 1 and 2 are handled
                                    // here. Libre also forgets the stored trip, and both post an
                                    // off LocationEvent at (0,0). Other states change nothing
                                    // locally here.
                                    if (newState == 1) {
                                        mPrefsUtil.updateTrip("");
                                        EventBus.getDefault().post(new LocationEvent(new LatLng(0.0, 0.0), false, false));
                                    } else if (newState == 2) {
                                        EventBus.getDefault().post(new LocationEvent(new LatLng(0.0, 0.0), false, false));
                                    }
                                }
                            } else if (error != null) {
                                String errorMsg = "";
                                errorMsg = (String) error.get("message");
                                // The server's message is shown to the driver as is.
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Muestra el error
                            Exception e = task.getException();
                            // Callable failures show the code's enum name; a reply slower than the
                            // 60-second timeout, for example, shows "Error: DEADLINE_EXCEEDED".
                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ffe.getCode();
                                e.printStackTrace();
                                Toast.makeText(getActivity(), String.format("Error: %s", code.name()), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "Error al actualizar estado. Reintentar", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Acepta el viaje asignado; reintenta ante fallos.
     *
     * @param tripUid
     * @param trip
     */
    final void tripAccepted(String tripUid, Trip trip) {
        // Each retry calls this method again, so the progress dialog is shown again for every
        // attempt.
        showProgressDialog(getString(R.string.progress_aceptando));
        acceptTrip(tripUid)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        hideProgressDialog();
                        // Failure covers both a failed call and a reply the continuation in
                        // acceptTrip could not read, since reading a failed task's result throws
                        // there and fails the returned task.
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            // The counter is a single field for both accept and reject, so a
                            // failing accept followed by a reject starts the reject with the
                            // accept's count already spent. A fragment detached meanwhile has no
                            // screen to retry from or warn on.
                            if (!isAdded()) {
                                mCountFunctionCall = 0;
                            } else if (mCountFunctionCall < 3) {
                                mCountFunctionCall++;
                                tripAccepted(tripUid, trip);
                            } else {
                                mCountFunctionCall = 0;
                                Toasty.error(getActivity(), getString(R.string.occurrio_error), Toast.LENGTH_LONG, true).show();
                            }
                            Log.w(TAG, "viajeAceptarViajeAsignado:onFailure", e);
                        } else {
                            // A false aceptado means the server refused the acceptance; the driver
                            // is told the trip went to another vehicle and nothing is stored.
                            boolean accepted = task.getResult();
                            mCountFunctionCall = 0;
                            if (accepted) {
                                // Local state and the database paths change only after the server
                                // has confirmed the acceptance.
                                onAcceptClicked(tripUid, trip);
                            } else {
                                Toasty.info(getActivity(), getString(R.string.viaje_fue_reasignado), Toast.LENGTH_LONG, true).show();
                            }
                        }
                    }
                });
    }

    /**
     * Cancelar viaje asignado
     *
     * @param tripUid
     */
    final void tripRejected(final String tripUid) {
        // Uses the same retry scheme as tripAccepted: up to three repeats while the fragment is
        // attached.
        showProgressDialog(getString(R.string.progress_reasignando));
        rejectedTrip(tripUid)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        hideProgressDialog();
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            if (!isAdded()) {
                                mCountFunctionCall = 0;
                            } else if (mCountFunctionCall < 3) {
                                mCountFunctionCall++;
                                tripRejected(tripUid);
                            } else {
                                mCountFunctionCall = 0;
                                Toasty.error(getActivity(), getString(R.string.occurrio_error), Toast.LENGTH_LONG, true).show();
                            }
                            Log.w(TAG, "viajeRechazarViajeAsignado:onFailure", e);
                        } else {
                            mCountFunctionCall = 0;
                            // Only a reply with rechazado true reassigns the trip.
                            if (task.getResult()) {
                                // Removes this vehicle's row for the trip before telling the
                                // driver it was reassigned.
                                onRejectedTrip(tripUid);
                                Toasty.success(getActivity(), getString(R.string.viaje_reasignado), Toast.LENGTH_LONG, true).show();
                            } else {
                                Toasty.error(getActivity(), getString(R.string.occurrio_error), Toast.LENGTH_LONG, true).show();
                            }
                        }
                    }
                });
    }

    /**
     * Guarda en preferencias el viaje aceptado.
     *
     * @param tripUid
     * @param trip
     */
    private void onAcceptClicked(String tripUid, Trip trip) {
        // A different trip already stored blocks the acceptance. Accepting the stored trip again,
        // or accepting with no stored trip, carries on and rewrites everything below.
        if (!mPrefsUtil.getTrip().isEmpty() && !mPrefsUtil.getTrip().equals(tripUid)) {
            Toasty.info(getActivity(), getString(R.string.imposible_viaje_curso), Toast.LENGTH_LONG, true).show();
            return;
        }
        mPrefsUtil.updateTrip(tripUid);

        // A non-empty token marks a trip placed through the passenger app; null and "" both count
        // as not from the app.
        if (trip.getToken() != null && !trip.getToken().isEmpty()) {
            mPrefsUtil.updateTripApp(true);
        } else {
            mPrefsUtil.updateTripApp(false);
        }

        // A trip counts as fixed price only when its detail has a non-blank price. For example, "
        // " is treated as no price. The flag makes callSwitchState send empty taximeter fields.
        if ((trip.getRide_detail() != null) && (trip.getRide_detail().getPrice() != null) && !trip.getRide_detail().getPrice().trim().isEmpty()) {
            mPrefsUtil.updateTripFixedPrice(true);
        } else {
            mPrefsUtil.updateTripFixedPrice(false);
        }

        // All five paths go in a single updateChildren call, which the Realtime Database applies
        // together. Vehicle, trip and vehicle-trip entries all move to status 4 at once. The write
        // is not awaited.
        Map<String, Object> taskUpdates = new HashMap<>();
        taskUpdates.put("/moviles/" + mPrefsUtil.getTaxi() + "/estado/s", 4);
        taskUpdates.put("/viajes/" + tripUid + "/estado_id", 4);
        taskUpdates.put("/viajes/" + tripUid + "/fechaHoraAceptado", System.currentTimeMillis());
        taskUpdates.put("/viajes_moviles/" + mPrefsUtil.getTaxi() + "/" + tripUid + "/estado", 4);
        taskUpdates.put("/viajes_moviles/" + mPrefsUtil.getTaxi() + "/" + tripUid + "/aceptado", true);
        mDatabase.updateChildren(taskUpdates);

        // Hands the pickup point to the map side, with the flag telling whether the trip came from
        // the app.
        EventBus.getDefault().post(new LocationEvent(new LatLng(trip.getLat(), trip.getLng()), true,
                trip.getToken() != null && !trip.getToken().isEmpty()));

        // Stored so canOccupy can later measure the distance to the pickup point.
        mPrefsUtil.updateLatitudeTrip(trip.getLat());
        mPrefsUtil.updateLongitudeTrip(trip.getLng());
    }


    /**
     * Cancelar viaje actual.
     *
     * @param tripUid
     */
    private void onRejectedTrip(String tripUid) {
        Map<String, Object> taskUpdates = new HashMap<>();

        // A null value in updateChildren deletes that path. With no stored trip, the vehicle's
        // viaje_id is cleared as well. With a stored trip, only the rejected trip's row is removed
        // and viaje_id stays as it is.
        if (mPrefsUtil.getTrip().isEmpty()) {
            taskUpdates.put("/viajes_moviles/" + mPrefsUtil.getTaxi() + "/" + tripUid, null);
            taskUpdates.put("/moviles/" + mPrefsUtil.getTaxi() + "/viaje_id", null);
        } else {
            taskUpdates.put("/viajes_moviles/" + mPrefsUtil.getTaxi() + "/" + tripUid, null);
        }
        mDatabase.updateChildren(taskUpdates);
    }

    /**
     * Rechaza el viaje mediante la función remota.
     */
    private Task<Boolean> rejectedTrip(String ride_id) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        // Same argument keys as acceptTrip; the server identifies the vehicle by the stored taxi
        // id.
        data.put("apiKey", mPrefsUtil.getApiKey());
        data.put("viaje_id", ride_id);
        data.put("movil_id", mPrefsUtil.getTaxi());

        // The reply map must hold a boolean rechazado. A failed call or a missing key makes the
        // returned task fail, which tripRejected treats as retryable.
        return mFunctions
                .getHttpsCallable("httpOnCallConductoresViajeV3RechazarViaje")
                .withTimeout(60L, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(@NonNull Task<HttpsCallableResult> task) {
                        Log.d(TAG, "Result: " + task.getResult().getData().toString());
                        Map<String, Object> result = (Map) task.getResult().getData();
                        boolean success = (Boolean) result.get("rechazado");
                        return success;
                    }
                });
    }

    /**
     * Actualiza el estado del móvil en la base de datos.
     *
     * @param estado
     */
    private void updateState(int estado) {
        // Writes the status straight to the database without the state-change function; only
        // estado/s changes.
        showProgressDialog(getString(R.string.progress_update_status));
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        if (mUser != null) {
            Map<String, Object> taskUpdates = new HashMap<>();
            // The path is tenant-relative through mDatabase.
            taskUpdates.put("/moviles/" + mPrefsUtil.getTaxi() + "/estado/s", estado);

            mDatabase.updateChildren(taskUpdates, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {
                    // Only a write error is reported; success just closes the dialog.
                    hideProgressDialog();
                    if (error != null) {
                        Toasty.error(getActivity(), getString(R.string.occurrio_error) + " " + error.getMessage(), Toast.LENGTH_LONG, true).show();
                    }
                }
            });
        }
    }

    /**
     * Diálogo que establece el pago
     */
    private void dialogVoucher() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("¿Paga con voucher?")
                .setCancelable(false)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The stored status 10 is what makes onStart reopen the voucher screen
                        // later.
                        mPrefsUtil.updateStatus(10);

                        updateState(10);
                        startActivity(new Intent(getActivity(), BoucherActivity.class));
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Answering no finishes the trip: vehicle back to Libre, trip and
                        // vehicle-trip entries set to 6 with a finish time, and viaje_id cleared.
                        mPrefsUtil.updateStatus(1);
                        updateState(1);
                        if (!mPrefsUtil.getTrip().isEmpty()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("/viajes/" + mPrefsUtil.getTrip() + "/estado_id", 6);
                            map.put("/viajes_moviles/" + mPrefsUtil.getTaxi() + "/" + mPrefsUtil.getTrip() + "/estado", 6);
                            map.put("/viajes/" + mPrefsUtil.getTrip() + "/fechaHoraFinalizado", System.currentTimeMillis());
                            map.put("/moviles/" + mPrefsUtil.getTaxi() + "/viaje_id", null);
                            mDatabase.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Runs after the write completes, whether or not it succeeded.
                                    // getTrip is read here before updateTrip clears it, so the
                                    // order of these two lines matters.
                                    mDatabase.child("viajes_moviles").child(mPrefsUtil.getTaxi()).child(mPrefsUtil.getTrip()).removeValue();
                                    mPrefsUtil.updateTrip("");
                                }
                            });

                            // Posted right away, without waiting for the database write, so the
                            // map side switches off at once.
                            EventBus.getDefault().post(new LocationEvent(new LatLng(0.0, 0.0), false, false));
                        }

                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Si tiene un viaje asignado cancelar cualquier cambio del estado.
     */
    private void changeStatus() {
        // Transitions: 2 goes to 1, 1 goes to 2 only with an empty list, 7 goes to 1, and 4 goes
        // to 2 when close enough to pickup or after confirmation. The taximeter flag blocks the
        // transitions out of 1, 2 and 4. Any other status, such as 10, does nothing.
        if (mPrefsUtil.getConnection()) {
            if (mPrefsUtil.getStatus() == 2) {
                if (!mPrefsUtil.getTaximeterOn()) {
                    switchState(mPrefsUtil.getTrip(), 1);
                } else {
                    Toast.makeText(getActivity(), "Modo taximetro activado", Toast.LENGTH_LONG).show();
                }
            } else if (mPrefsUtil.getStatus() == 1) {
                if (mAdapter.getItemCount() == 0) {
                    if (!mPrefsUtil.getTaximeterOn()) {
                        switchState(mPrefsUtil.getTrip(), 2);
                    } else {
                        Toast.makeText(getActivity(), "Modo taximetro activado", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.info(getActivity(), getString(R.string.message_accept), Toast.LENGTH_LONG, true).show();
                }
            } else if (mPrefsUtil.getStatus() == 7) {
                switchState(mPrefsUtil.getTrip(), 1);
            } else if (mPrefsUtil.getStatus() == 4) {
                if (!mPrefsUtil.getTaximeterOn()) {
                    // For example, with a 100 m limit and 150 m to the pickup, the driver must
                    // confirm that the passenger boarded before the change to Ocupado.
                    if (canOccupy()) {
                        switchState(mPrefsUtil.getTrip(), 2);
                    } else {
                        showDialogOccupy();
                    }
                } else {
                    Toast.makeText(getActivity(), "Modo taximetro activado", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toasty.error(getActivity(), getString(R.string.sin_conexion), Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Diálogo que confirma la reasignación del viaje.
     */
    final void dialogTripRejected(final String tripUid) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // The trip key is inserted into the confirmation text through the string resource's format
        // placeholder.
        alert.setMessage(String.format(getString(R.string.quetion_rasing_ride), tripUid))
                .setTitle(getString(R.string.dialog_reasign_title))
                .setPositiveButton(getString(R.string.dialog_yes_reasign), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only confirming sends the reject call; the negative button just lets the
                        // dialog close.
                        tripRejected(tripUid);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Obtiene el número de versión
     */
    private String getVersion() {
        try {
            // Yields, for example, "Driver v2.3"; on lookup failure the header shows an empty
            // string.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return String.format("Driver v%s", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void onPanicBottom() {
        // The no-argument Handler posts to this thread's looper, the main thread here. Timing: the
        // long press fires, a short buzz follows one second later, and sendAlert checks two
        // seconds after that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVibrator != null) {
                    // Pattern {0, 100}: start at once, vibrate 100 ms; -1 means no repeat.
                    mVibrator.vibrate(new long[]{0, 100}, -1);
                }
                sendAlert();
            }
        }, 1000);
    }

    private void sendAlert() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The alert is sent only if a status button is still held about three seconds
                // after the long press fired; releasing sooner gives just the first buzz.
                if (mOutService.isPressed() || mChangeStatus.isPressed()) {
                        Log.d(TAG, "run: is pressed");
                    if (mVibrator != null) {
                        // Two 100 ms pulses with a 100 ms gap, unlike the single pulse before,
                        // signal to the driver that the alert is going out.
                        mVibrator.vibrate(new long[]{0, 100, 100, 100}, -1);
                    }

                    // push() creates a new unique child under antipanico, so repeated alerts never
                    // overwrite each other.
                    mDatabase.child("antipanico").push().setValue(
                            new AlertOperator(
                                    mUser.getDisplayName(),
                                    mUser.getUid(),
                                    mPrefsUtil.getTaxi(),
                                    mPrefsUtil.getToken(),
                                    mPrefsUtil.getLatitude(),
                                    mPrefsUtil.getLongitude(),
                                    System.currentTimeMillis()
                            )).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only success is logged; a failed write gives the driver no feedback.
                            if (task.isSuccessful()) {
                                Log.d(TAG, "¡Alerta enviada!");
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "run: is not pressed");
                }
            }
        }, 2000);
    }

    private void showDialogFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the driver must pick an answer.
        builder.setMessage(Html.fromHtml("No debe finalizar el viaje si el pasajero no bajó." +
                        "<p>Si responde que <b>SI, BAJÓ</b>, el viaje será auditado, evite sanciones.</p>"))
                .setTitle("¿El pasajero bajó del móvil?")
                .setCancelable(false)
                .setPositiveButton("SI, BAJÓ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same finishing steps as the voucher dialog's no branch, plus
                        // auditarViajeFinalizado set to 1 so the finished trip is flagged for
                        // audit.
                        mPrefsUtil.updateStatus(1);
                        updateState(1);
                        if (!mPrefsUtil.getTrip().isEmpty()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("/viajes/" + mPrefsUtil.getTrip() + "/estado_id", 6);
                            map.put("/viajes/" + mPrefsUtil.getTrip() + "/auditarViajeFinalizado", 1);

                            map.put("/viajes_moviles/" + mPrefsUtil.getTaxi() + "/" + mPrefsUtil.getTrip() + "/estado", 6);
                            map.put("/viajes/" + mPrefsUtil.getTrip() + "/fechaHoraFinalizado", System.currentTimeMillis());
                            map.put("/moviles/" + mPrefsUtil.getTaxi() + "/viaje_id", null);
                            mDatabase.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // As in dialogVoucher, the trip id is read before updateTrip
                                    // clears it.
                                    mDatabase.child("viajes_moviles").child(mPrefsUtil.getTaxi()).child(mPrefsUtil.getTrip()).removeValue();
                                    mPrefsUtil.updateTrip("");
                                }
                            });

                            // Switches the map side off without waiting for the write above.
                            EventBus.getDefault().post(new LocationEvent(new LatLng(0.0, 0.0), false, false));
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showDialogOccupy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.aviso_ocupar))
                .setTitle(getString(R.string.question_subio_pasajero))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.si_subio), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The driver's confirmation lets the change to Ocupado go ahead despite
                        // being far from the pickup point.
                        switchState(mPrefsUtil.getTrip(), 2);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean canOccupy() {
        Location rideLocation = new Location("rideLocation");
        Location currentLocation = new Location("rideLocation");

        rideLocation.setLatitude(mPrefsUtil.getLatitudeTrip());
        rideLocation.setLongitude(mPrefsUtil.getLongitudeTrip());

        currentLocation.setLatitude(mPrefsUtil.getLatitude());
        currentLocation.setLongitude(mPrefsUtil.getLongitude());

        // distanceTo gives meters. For example, with a 100 m limit, 80 m or exactly 100 m returns
        // true, while 100.5 m returns false.
        float distance = currentLocation.distanceTo(rideLocation);
        if (distance > mPrefsUtil.getMetersToOccupy())
            return false;
        else
            return true;
    }

    // [START recycler_view_adapter]
    private FirebaseRecyclerAdapter newAdapter() {
        // Create child references.
        // All my trips reference
        DatabaseReference myViajesMoviles = mDatabase
                .child("viajes_moviles")
                .child(mPrefsUtil.getTaxi());

        // Most recent trips reference
        Query myMostRecentTripsQuery = getQuery(myViajesMoviles);

        // setLifecycleOwner makes the adapter start and stop with the fragment's view as well, so
        // the calls in onStart and onStop repeat what the lifecycle already does.
        FirebaseRecyclerOptions<Trip> options =
                new FirebaseRecyclerOptions.Builder<Trip>()
                        .setQuery(myMostRecentTripsQuery, Trip.class)
                        .setLifecycleOwner(getViewLifecycleOwner())
                        .build();

        // The adapter keeps the rows in step with the query; each row's key is the trip id used by
        // every button below.
        return new FirebaseRecyclerAdapter<Trip, TripViewHolder>(options) {

            @NonNull
            @Override
            public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false);
                return new TripViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(final TripViewHolder viewHolder, final int position, final Trip trip) {
                // Read at each bind, so a changed preference shows once rows rebind.
                boolean reassignEnabled = mPrefsUtil.isReassignButtonEnabled();
                // The unseen count comes from the local database, keyed by the same trip key.
                viewHolder.bindToTrip(
                        trip,
                        getRef(position).getKey(),
                        reassignEnabled,
                        mTaxidb.getUnseenCount(getRef(position).getKey()));

                // Aceptar viaje
                viewHolder.aceptar
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time, because rows may have moved
                                // since binding; the Trip object is the one captured when the row
                                // was bound.
                                tripAccepted(getRef(viewHolder.getAdapterPosition()).getKey(), trip);
                            }
                        });

                viewHolder.rechazar
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tripRejected(getRef(viewHolder.getAdapterPosition()).getKey());
                            }
                        });

                viewHolder.reasignar
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogTripRejected(getRef(viewHolder.getAdapterPosition()).getKey());
                            }
                        });

                viewHolder.mapa
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The map button acts only with a stored trip, a status other than
                                // 1 and 3, and this row in state 4; it then shows the pickup point
                                // and moves the pager to page 1.
                                if (!mPrefsUtil.getTrip().isEmpty() &&
                                        mPrefsUtil.getStatus() != 1 &&
                                        mPrefsUtil.getStatus() != 3 &&
                                        trip.getEstado() == 4) {

                                    // Muestra el viaje en el mapa
                                    LatLng latLng = new LatLng(trip.getLat(), trip.getLng());
                                    EventBus.getDefault().post(new LocationEvent(latLng, true,
                                            trip.getToken() != null && !trip.getToken().isEmpty()));
                                    mPager.setCurrentItem(1);
                                }
                            }
                        });

                viewHolder.notificar
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Envía una notificación al pasajero
                                mDatabase.child("notificar").push().setValue(trip.getUid())
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(getActivity(),
                                                            getString(R.string.notificacion_enviada),
                                                            Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getActivity(),
                                                            getString(R.string.notificacion_no_enviada),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            }
                        });


                viewHolder.mensaje
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The message editor needs the passenger uid, so rows without one
                                // get a toast instead.
                                if (trip.getUid() != null && !trip.getUid().isEmpty()) {
                                    Intent intent = new Intent(getActivity(), MessageEditActivity.class);
                                    intent.putExtra("uid", trip.getUid());
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.imposible_enviar_mensaje),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                viewHolder.chat
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (trip.getUid() != null && !trip.getUid().isEmpty()) {
                                    Intent intent = new Intent(getActivity(), MessagesActivity.class);
                                    // The trip key serves as both the conversation id and the ride
                                    // id.
                                    intent.putExtra("conversationId", getRef(viewHolder.getAdapterPosition()).getKey());
                                    intent.putExtra("rideId", getRef(viewHolder.getAdapterPosition()).getKey());
                                    intent.putExtra("displayName", trip.getNombre());
                                    intent.putExtra("userId", trip.getUid());
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.imposible_enviar_mensaje),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                // Elimina el viaje si falta la dirección o el nombre
                if (trip.getDireccion() == null || trip.getNombre() == null) {
                    // Deleting the row in the database triggers the adapter's listener, which then
                    // drops the row from the list.
                    mDatabase.child("viajes_moviles").child(mPrefsUtil.getTaxi()).child(getRef(position).getKey()).removeValue();
                }
            }

            @Override
            public void onDataChanged() {
                // Called after the first load and after each batch of changes.
                super.onDataChanged();
                // Exactly one of the empty layout and the list container is shown, depending on
                // whether any rows remain.
                mEmptyLayout.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // Hides the indicator that onStart showed.
                mProgressBar.setVisibility(View.GONE);
                mContainerTrips.setVisibility(getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        };
    }
    // [END recycler_view_adapter]

    private void startInstances() {
        mPrefsUtil = new PrefsUtil(getActivity());
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        // Every path used by this fragment sits under this tenant node.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("tenants").child(mPrefsUtil.getTenant());
        mFunctions = FirebaseFunctions.getInstance();
        mTaxidb = new TaxiDB(getActivity());
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // The Toasty configuration is global, so these colors apply to every Toasty toast shown
        // after this call.
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.colorRed))
                .setSuccessColor(getResources().getColor(R.color.colorGreen))
                .setInfoColor(getResources().getColor(R.color.colorBlue))
                .setWarningColor(getResources().getColor(R.color.colorOrange))
                .apply();
    }

    private void startViews(View view) {
        Log.d(TAG, "startViews()");

        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        mContainerTrips = (RelativeLayout) view.findViewById(R.id.contenedor_recycler);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Botones de estado
        mChangeStatus = (Button) view.findViewById(R.id.btnLibre);
        mOutService = (Button) view.findViewById(R.id.btnFuera);

        // Short clicks go to onClick and long presses to onLongClick, both on this fragment.
        mChangeStatus.setOnClickListener(this);
        mOutService.setOnClickListener(this);

        mChangeStatus.setOnLongClickListener(this);
        mOutService.setOnLongClickListener(this);

        TextView driverName = (TextView) view.findViewById(R.id.driverName);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);

        // The header shows the display name of the user read in startInstances.
        driverName.setText(mUser.getDisplayName());
        tvVersion.setText(getVersion());

        // The pager belongs to the activity, so the activity's layout must already be set when
        // this runs.
        mPager = (ViewPager) getActivity().findViewById(R.id.content_main_pager);

        RecyclerView mRecycler;

        // Recycler
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Lets the RecyclerView skip relayout of itself when only the adapter's contents change.
        mRecycler.setHasFixedSize(true);
        // Specify the mAdapter
        mRecycler.setAdapter(mAdapter = newAdapter());
    }

    /**
     * Actualiza los botones según el estado
     *
     * @param value
     */
    private void updateViews(int value) {
        // Statuses 2, 1 and 7 also post an off LocationEvent at (0,0). Status 4 keeps the map
        // target. Any other value, such as 10, leaves the buttons as they were.
        switch (value) {
            case 2: // Ocupado
                mChangeStatus.setBackgroundResource(R.drawable.button_red);
                mChangeStatus.setTextColor(Color.WHITE);
                mChangeStatus.setText(getString(R.string.ocupado));
                // Post location to off
                EventBus.getDefault().post(new LocationEvent(new LatLng(0.0, 0.0), false, false));
                // Desabilitar botón
                mOutService.setBackgroundResource(R.drawable.button_white);
                mOutService.setTextColor(Color.BLACK);

                break;
            case 1: // Libre
                mChangeStatus.setBackgroundResource(R.drawable.button_green);
                mChangeStatus.setTextColor(Color.WHITE);
                mChangeStatus.setText(getString(R.string.libre));
                // Habilitar botón linea
                mOutService.setBackgroundResource(R.drawable.button_white);
                mOutService.setTextColor(Color.BLACK);

                // Post location to off
                EventBus.getDefault().post(new LocationEvent(new LatLng(0.0, 0.0), false, false));
                break;
            case 7: // Fuera de Servicio
                mChangeStatus.setBackgroundResource(R.drawable.button_white);
                mChangeStatus.setTextColor(Color.BLACK);
                mChangeStatus.setText(getString(R.string.libre));
                // Habilitar botón linea
                mOutService.setBackgroundResource(R.drawable.button_red);
                mOutService.setTextColor(Color.WHITE);
                // Post location to off
                EventBus.getDefault().post(new LocationEvent(new LatLng(0.0, 0.0), false, false));
                break;
            case 4: // En camino
                mChangeStatus.setBackgroundResource(R.drawable.button_orange);
                mChangeStatus.setTextColor(Color.WHITE);
                mChangeStatus.setText(getString(R.string.en_camino));
                // Deshabilitar botón linea
                mOutService.setBackgroundResource(R.drawable.button_white);
                mOutService.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Calls the accept function with a 60-second timeout; a missing or unreadable aceptado fails
     * the returned task.
     */
    private Task<Boolean> acceptTrip(String ride_id) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefsUtil.getApiKey());
        data.put("viaje_id", ride_id);
        data.put("movil_id", mPrefsUtil.getTaxi());

        return mFunctions
                .getHttpsCallable("httpOnCallConductoresViajeV3AceptarViaje")
                .withTimeout(60L, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(@NonNull Task<HttpsCallableResult> task) {
                        Log.d(TAG, "Result: " + task.getResult().getData().toString());
                        Map<String, Object> result = (Map) task.getResult().getData();
                        boolean success = (Boolean) result.get("aceptado");
                        return success;
                    }
                });
    }

    private Task<Map<String, Object>> callSwitchState(String ride_id, int state_id) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefsUtil.getApiKey());
        // Uses English keys (ride_id, vehicle_id) where the accept and reject calls use viaje_id
        // and movil_id.
        data.put("ride_id", ride_id);
        data.put("vehicle_id", mPrefsUtil.getTaxi());
        data.put("state_id", state_id);
        // Fixed-price trips send empty taximeter fields; metered trips send the stored taximeter
        // state and ride data.
        if (!mPrefsUtil.getTripFixedPrice()) {
            data.put("taximeter_state_id", mPrefsUtil.getTaximeterState());
            data.put("taximeter_ride_data", mPrefsUtil.getTaximeterData());
        } else {
            data.put("taximeter_state_id", "");
            data.put("taximeter_ride_data", "");
        }
        data.put("virtual_taximeter_enabled", mPrefsUtil.getTaximeterOn());

        return mFunctions
                .getHttpsCallable("httpOnCallDriversStateChangeV2")
                .withTimeout(60L, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        // The raw reply map is returned unchanged; switchState parses its data and
                        // error entries.
                        Map<String, Object> result = (Map) task.getResult().getData();
                        return result;
                    }
                });
    }

    private void hideProgressDialog() {
        // Guards late callbacks that arrive after the fragment has left its activity; the cast
        // assumes the host is MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideProgressDialog();
        }
    }

    private void showProgressDialog(String message) {
        // Same guard and cast as hideProgressDialog.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressDialog(message);
        }
    }
}
