/*
 * Lists the vehicles linked to the signed-in driver and lets the driver take one of them. The list
 * is a live two-column grid fed by the user's vehicles node. Tapping an item starts a chain of
 * steps: checkConfig reads the tenant's driver app config from Firestore, checkDevice may then
 * compare the stored device instance id with this device's, and checkVehicle loads the vehicle
 * record for showVehicleData. From that dialog the driver can continue, or first sign out another
 * driver through a callable function. Both routes end in startMainActivity, which writes the
 * driver and vehicle fields in one multi-path update and opens the next screen, while an auth
 * listener attached between onStart and onStop sends a signed-out user to a sign-in screen and
 * otherwise loads the profile into mUserModel.
 */
package com.ixvidex.driver;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixvidex.driver.models.ConfigModel;
import com.ixvidex.driver.models.DeviceModel;
import com.ixvidex.driver.models.UserModel;
import com.ixvidex.driver.models.VehicleModel;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.utils.Shareable;
import com.ixvidex.driver.viewholders.VehicleViewHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Relies on BaseActivity for showProgressDialog, hideProgressDialog, getFirestore and
 * getInstanceId; the progress dialog opened by checkConfig is closed by whichever later step ends
 * the chain.
 */
public class VehiclesActivity extends BaseActivity {
    //region @Variables
    static final String TAG = "VehiclesActivity";

    /**
     * Raw adapter built in initUI; it listens only between onStart and onStop.
     */
    private FirebaseRecyclerAdapter mAdapter;
    /**
     * Set in initInstances and replaced on every auth change; most methods below dereference it,
     * so they run only while a user is signed in.
     */
    private FirebaseUser mUser;
    /**
     * Source of the tenant, api key, selected taxi, status, token, UI flag and emulator settings
     * used across the class.
     */
    private PrefsUtil mPrefs;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Stays null until checkDriverGenre gets a non-empty profile, so getTags and startMainActivity
     * both accept null here.
     */
    private UserModel mUserModel;
    private FirebaseFunctions mFunctions;

    /**
     * These three views are bound in initUI, and their visibility is switched by the adapter's
     * onDataChanged and by onStart/onStop.
     */
    RecyclerView mRecycler;
    ProgressBar mProgressBar;
    LinearLayout mEmptyMessage;
    //endregion

    private Task<Map<String, Object>> callSignOutDriver(String taxi, String driverUid) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        // The request carries the stored api key plus the driver and vehicle to sign out;
        // signOutRemoteDriver passes the vehicle's current choferUid as driverUid.
        data.put("api_key", mPrefs.getApiKey());
        data.put("driver_uid", driverUid);
        data.put("vehicle_id", taxi);

        // Gives the callable 60 seconds before the task fails. If the call fails, getResult inside
        // the continuation throws, so the returned task fails too and signOutRemoteDriver reads
        // the error from it.
        return mFunctions
                .getHttpsCallable("httpOnCallSignOutDriverV1")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        // Unchecked cast of the function's payload; signOutRemoteDriver expects a
                        // map holding either a "data" or an "error" entry.
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is, e.g. "abc x1" becomes
     * "Abc x1". Null or empty input returns "", and input that already starts upper-case is
     * returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * First step after a tap: it shows the loading dialog and reads
     * tenants/{tenant}/config/driver_app to decide whether the device must be checked before the
     * vehicle.
     */
    final void checkConfig(final String vehicleId) {
        showProgressDialog("Cargando...");
        getFirestore().collection("tenants")
                .document(mPrefs.getTenant())
                .collection("config")
                .document("driver_app")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // A missing config document counts as no device check and goes
                            // straight to checkVehicle.
                            if (document.exists()) {
                                ConfigModel config = document.toObject(ConfigModel.class);
                                Log.d(TAG, "check_device: " + config.isCheck_device());
                                // When check_device is true, only a device whose instance id
                                // matches the stored one may go on.
                                if (config.isCheck_device()) {
                                    checkDevice(vehicleId);
                                } else {
                                    checkVehicle(vehicleId);
                                }
                            } else {
                                Log.d(TAG, "No such document");
                                checkVehicle(vehicleId);
                            }
                        } else {
                            // A failed read ends the chain here, so the dialog is closed before
                            // the error toast.
                            hideProgressDialog();
                            Log.d(TAG, "get failed with ", task.getException());
                            Toast.makeText(VehiclesActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Reads users/{uid}/device once; each outcome either continues to checkVehicle or hides the
     * dialog itself.
     */
    private void checkDevice(final String vehicleId) {
        mDatabase.child("users")
                .child(mUser.getUid())
                .child("device")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChildren()) {
                            final DeviceModel value = dataSnapshot.getValue(DeviceModel.class);

                            Log.d(TAG, "onDataChange: " + value.toString());

                            // Fetches this device's instance id asynchronously so it can be
                            // compared with the stored one.
                            getInstanceId(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> task) {
                                    // The device passes only if the fetch succeeded and the stored
                                    // id is non-null and equal to it; anything else opens the
                                    // share dialog so the id can be sent for approval.
                                    if (task.isSuccessful() && value.getInstanceId() != null && value.getInstanceId().equals(task.getResult())) {
                                        checkVehicle(vehicleId);
                                    } else {
                                        hideProgressDialog();
                                        showShareDevice(getString(R.string.dispositivo_no_asociado));
                                    }
                                }
                            });
                        } else {
                            hideProgressDialog();
                            showShareDevice(getString(R.string.dispositivo_no_asociado));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        hideProgressDialog();
                        Toast.makeText(VehiclesActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Loads the whole users/{uid} node into mUserModel; it runs on every auth change that reports
     * a user. An empty node or a cancelled read leaves the previous value in place.
     */
    private void checkDriverGenre() {
        mDatabase.child("users")
                .child(mUser.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChildren()) {
                            mUserModel = dataSnapshot.getValue(UserModel.class);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Reads tenants/{tenant}/moviles/{vehicleId} once and closes the progress dialog before any
     * branch, because every outcome here ends the chain or opens a dialog.
     */
    final void checkVehicle(final String vehicleId) {
        mDatabase.child("tenants")
                .child(mPrefs.getTenant())
                .child("moviles")
                .child(vehicleId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        hideProgressDialog();
                        if (dataSnapshot.hasChildren()) {
                            final VehicleModel vehicle = dataSnapshot.getValue(VehicleModel.class);
                            // showVehicleData upper-cases brand/model, plate and licence, so a
                            // record missing any of them is reported like a vehicle that does not
                            // exist.
                            if (vehicle == null ||
                                    vehicle.getMarcaModelo() == null ||
                                    vehicle.getLicencia() == null ||
                                    vehicle.getPatente() == null) {
                                Toast.makeText(VehiclesActivity.this, getString(R.string.vehiculo_no_existe), Toast.LENGTH_LONG).show();
                                return;
                            }
                            showVehicleData(vehicle, vehicleId);
                        } else {
                            Toast.makeText(VehiclesActivity.this, getString(R.string.vehiculo_no_existe), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        hideProgressDialog();
                        Toast.makeText(VehiclesActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Joins the keys of the user's tags and then of the vehicle's tags with ';' and ignores the
     * values. For example, user {a} and vehicle {b, c} give "a;b;c", with order inside each map
     * following its iteration order. A key present in both maps appears twice, and null or empty
     * maps add nothing, so the result can be "".
     */
    private String getTags(UserModel userModel, VehicleModel vehicleModel) {
        String data = "";
        if (userModel != null && userModel.getTags() != null && !userModel.getTags().isEmpty()) {
            for (Map.Entry<String, String> entry : userModel.getTags().entrySet()) {
                if (data.isEmpty()) {
                    data = entry.getKey();
                } else {
                    data = String.format("%s;%s", data, entry.getKey());
                }
            }
        }

        if (vehicleModel != null && vehicleModel.getTags() != null && !vehicleModel.getTags().isEmpty()) {
            for (Map.Entry<String, String> entry : vehicleModel.getTags().entrySet()) {
                if (data.isEmpty()) {
                    data = entry.getKey();
                } else {
                    data = String.format("%s;%s", data, entry.getKey());
                }
            }
        }

        return data;
    }

    /**
     * Must run before initUI, because newAdapter reads mDatabase and mUser; the emulator is also
     * set here, before any callable is made.
     */
    private void initInstances() {
        mPrefs = new PrefsUtil(this);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mFunctions = FirebaseFunctions.getInstance();
        if (mPrefs.getFunctionsEmulatorOn()) {
            emulatorSettings();
        }
    }

    /**
     * Only builds the listener; onStart attaches it and onStop removes it.
     */
    private void initListeners() {
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                mUser = firebaseAuth.getCurrentUser();
                // The new-UI flag picks the sign-in screen, and CLEAR_TOP plus finish take this
                // screen off the back stack.
                if (mUser == null) {
                    if (mPrefs.getNewUI()) {
                        startActivity(new Intent(VehiclesActivity.this, LoginActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        startActivity(new Intent(VehiclesActivity.this, SignInOldActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                } else {
                    // With a user present, the profile is reloaded so tags and the female flag are
                    // ready when startMainActivity runs.
                    checkDriverGenre();
                }
            }
        };
    }

    private void initUI() {
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mEmptyMessage = (LinearLayout) findViewById(R.id.empty_message);
        // Two vertical columns whose items may differ in height.
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setHasFixedSize(true);
        mAdapter = newAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Binds the grid to users/{uid}/vehicles. Each child is read as a Boolean, but only its key is
     * used, and the lifecycle owner lets the library manage listening as well.
     */
    private FirebaseRecyclerAdapter newAdapter() {
        // Set up FirebaseRecyclerAdapter with the Query
        DatabaseReference reference = mDatabase.child("users").child(mUser.getUid()).child("vehicles");

        FirebaseRecyclerOptions options =
                new FirebaseRecyclerOptions.Builder<Boolean>()
                        .setQuery(reference, Boolean.class)
                        .setLifecycleOwner(this)
                        .build();

        return new FirebaseRecyclerAdapter<Boolean, VehicleViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull VehicleViewHolder viewHolder, final int position, @NonNull Boolean model) {
                // The child key is the vehicle id used by every later lookup, and the Boolean
                // model is not read.
                final String vehicleId = getRef(position).getKey();
                viewHolder.bindToVehicle(vehicleId);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap starts the config, device and vehicle check chain for this
                        // vehicle.
                        checkConfig(vehicleId);
                    }
                });
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onDataChanged() {
                super.onDataChanged();
                mEmptyMessage.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mRecycler.setVisibility(getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }

            @NonNull
            @Override
            public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_vehicle, parent, false);
                return new VehicleViewHolder(view);
            }
        };
    }

    /**
     * Passes the text to Shareable with an empty url, so only the message is shared on the chosen
     * channel.
     */
    private void shareDevice(int socialChannel, String data) {
        new Shareable.Builder(this)
                .message(data)
                .socialChannel(socialChannel)
                .url("")
                .build()
                .share();
    }

    /**
     * Shows the driver name and the device name with the given message. COMPARTIR fetches a fresh
     * instance id and shares an approval request that contains it, and nothing is shared if that
     * fetch fails.
     */
    final void showShareDevice(String message) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setTitle("Dispositivo no asociado");
        alertDialog.setMessage(String.format("%s\n\nConductor: %s\nModelo del disposiivo: %s", message, mUser.getDisplayName(), getDeviceName()));
        alertDialog.setPositiveButton("COMPARTIR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getInstanceId(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            shareDevice(Shareable.SOCIAL_CHANNEL_ANY, String.format("Solicitud de aprobación de dispositivo\n\nConductor: %s\nModelo del dispositivo: %s\nID de dispositivo: %s", mUser.getDisplayName(), getDeviceName(), task.getResult()));
                        }
                    }
                });
            }
        });
        alertDialog.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * The title joins the vehicle id with the upper-cased tenant. A non-empty choferUid means
     * another driver holds the vehicle, so the main button offers a remote sign-out instead of
     * continuing.
     */
    private void showVehicleData(final VehicleModel vehicle, final String taxi) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.vehicle) + " " + taxi + " / " + mPrefs.getTenant().toUpperCase());
        if (vehicle.getChoferUid() != null && !vehicle.getChoferUid().isEmpty()) {
            alertDialog.setMessage(String.format(getString(R.string.vehicle_data), vehicle.getMarcaModelo().toUpperCase(), vehicle.getPatente().toUpperCase(), vehicle.getLicencia().toUpperCase(), vehicle.getChoferNombre().toUpperCase()));
            alertDialog.setPositiveButton(getString(R.string.cerrar_sesi_n), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    signOutRemoteDriver(taxi, vehicle);
                }
            });
        } else {
            alertDialog.setMessage(String.format(getString(R.string.vehicle_data_two), vehicle.getMarcaModelo().toUpperCase(), vehicle.getPatente().toUpperCase(), vehicle.getLicencia().toUpperCase()));
            alertDialog.setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The taxi is saved first because startMainActivity builds its write paths
                    // from mPrefs.getTaxi(), not from this id.
                    mPrefs.updateTaxi(taxi);
                    // The stored status is copied from the vehicle's current estado.
                    mPrefs.updateStatus(vehicle.getEstado().getS());
                    startMainActivity(mUser, vehicle);
                }
            });
        }
        alertDialog.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a progress dialog with the current driver's name while the callable runs; every
     * outcome closes it.
     */
    private void signOutRemoteDriver(final String taxi, final VehicleModel vehicle) {
        showProgressDialog("Cerrando la sesión de " + vehicle.getChoferNombre() + "...");
        callSignOutDriver(taxi, vehicle.getChoferUid())
                .addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                    @Override
                    public void onComplete(@NonNull Task<Map<String, Object>> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOutRemoteDriver: " + task.getResult());
                            Map<String, Object> result = task.getResult();

                            Map<String, Object> data = (Map<String, Object>) result.get("data");
                            Map<String, Object> error = (Map<String, Object>) result.get("error");

                            // With a data entry, only result true saves the taxi and continues;
                            // false just leaves the dialog closed. With an error entry, its
                            // message is shown instead.
                            if (data != null) {
                                if ((Boolean) data.get("result")) {
                                    // Saves taxi and status 7 before startMainActivity for the
                                    // same path reason as in showVehicleData.
                                    mPrefs.updateTaxi(taxi);
                                    mPrefs.updateStatus(7);
                                    startMainActivity(mUser, vehicle);
                                }
                            } else if (error != null) {
                                hideProgressDialog();
                                String message = (String) error.get("message");
                                Toast.makeText(VehiclesActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Exception e = task.getException();
                            // Functions errors show their code name, e.g. "Error: NOT_FOUND", and
                            // any other failure shows a generic retry message.
                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ffe.getCode();
                                e.printStackTrace();

                                Toast.makeText(VehiclesActivity.this, String.format("Error: %s", code.name()), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(VehiclesActivity.this, "Error al intentar cerrar sesión. Por favor vuelva a intentar", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Writes all fields in a single updateChildren call, which applies every path or none. The
     * vehicle paths use tenants/{tenant}/moviles/{taxi from prefs}, so the taxi must already be
     * stored.
     */
    private void startMainActivity(final FirebaseUser firebaseUser, final VehicleModel vehicle) {
        showProgressDialog(getString(R.string.iniciando));
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("/tenants/" + mPrefs.getTenant() + "/moviles/" + mPrefs.getTaxi() + "/estado/tags", getTags(mUserModel, vehicle));
        // fem is false when the profile has not loaded yet.
        taskMap.put("/tenants/" + mPrefs.getTenant() + "/moviles/" + mPrefs.getTaxi() + "/estado/fem", mUserModel != null && mUserModel.isFemale());
        // A missing photo or display name is written as "" rather than left absent.
        taskMap.put("/tenants/" + mPrefs.getTenant() + "/moviles/" + mPrefs.getTaxi() + "/choferFoto", firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "");
        taskMap.put("/tenants/" + mPrefs.getTenant() + "/moviles/" + mPrefs.getTaxi() + "/choferNombre", firebaseUser.getDisplayName() != null ? firebaseUser.getDisplayName() : "");
        taskMap.put("/tenants/" + mPrefs.getTenant() + "/moviles/" + mPrefs.getTaxi() + "/choferUid", firebaseUser.getUid());
        taskMap.put("/tenants/" + mPrefs.getTenant() + "/moviles/" + mPrefs.getTaxi() + "/choferAsignado", true);
        taskMap.put("/tenants/" + mPrefs.getTenant() + "/moviles/" + mPrefs.getTaxi() + "/token", mPrefs.getToken());

        // The same token is also stored under the user node.
        taskMap.put("/users/" + firebaseUser.getUid() + "/token", mPrefs.getToken());

        mDatabase.updateChildren(taskMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                hideProgressDialog();
                if (task.isSuccessful()) {
                    // The topic joins the uid and the tenant, e.g. uid "u1" and tenant "t1" give
                    // "u1_t1".
                    FirebaseMessaging.getInstance()
                            .subscribeToTopic(firebaseUser.getUid() + "_" + mPrefs.getTenant());
                    if (mPrefs.getNewUI()) {
                        startActivity(new Intent(VehiclesActivity.this, MapsActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        startActivity(new Intent(VehiclesActivity.this, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                } else {
                    // A failed write signs the user out; the auth listener, while attached, then
                    // opens the sign-in screen.
                    FirebaseAuth.getInstance().signOut();
                }
            }
        });
    }

    /**
     * Points the default Functions instance, which mFunctions also holds, at the emulator host and
     * port from prefs; it has to happen before the first call.
     */
    public void emulatorSettings() {
        FirebaseFunctions.getInstance().useEmulator(mPrefs.getFunctionsEmulatoHost(), mPrefs.getFunctionsEmulatoPort());
        Log.d(TAG, "emulatorSettings:  http://" + String.format("%s:%s", mPrefs.getFunctionsEmulatoHost(), mPrefs.getFunctionsEmulatoPort()));
    }

    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case. For
     * example, maker "abc" and model "abc X1" give "Abc X1", while maker "abc" and model "Z2" give
     * "Abc Z2".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * The order matters here: setContentView before initUI finds the views, and initInstances
     * before initUI supplies mUser and mDatabase to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initInstances();
        initListeners();
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cars, menu);
        return true;
    }

    /**
     * Closes any progress dialog still open so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            // Signing out fires the auth listener, which opens the sign-in screen and finishes
            // this one.
            FirebaseAuth.getInstance().signOut();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress bar stays visible until the adapter's first onDataChanged. The auth listener is
     * called once on registration, so a signed-out user is redirected right away.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mProgressBar.setVisibility(View.VISIBLE);
        mAdapter.startListening();
        if (mAuthListener != null) {
            mAuth.addAuthStateListener(mAuthListener);
        }
    }

    /**
     * Detaches the adapter and the auth listener so no callbacks reach the screen while it is
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mProgressBar.setVisibility(View.GONE);
        mAdapter.stopListening();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}
