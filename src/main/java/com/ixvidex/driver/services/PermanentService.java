/*
 * Runs as a foreground service that keeps a driver's vehicle live in a Firebase Realtime Database
 * tree keyed by tenant and taxi id, taken from PrefsUtil. A fused-location stream rounds each fix
 * and writes position, bearing, speed and periodic accuracy under moviles/{taxi}/estado. A value
 * listener on that vehicle's status node reacts with sounds, vibration, preference updates and
 * EventBus StatusEvents. Status 2 starts a second location stream that feeds a GpsLocationFilter
 * and a TaximeterEntity kept in TaximeterLab; most other statuses stop it. mPrefsUtil is the
 * shared state that both streams and the listener read and write. onCreate must build the
 * instances and the notification before anything else runs.
 */
package com.ixvidex.driver.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixvidex.driver.MainActivity;
import com.ixvidex.driver.R;
import com.ixvidex.driver.database.TaxiDB;
import com.ixvidex.driver.events.AmountEvent;
import com.ixvidex.driver.events.CenterMapEvent;
import com.ixvidex.driver.events.ConnectionEvent;
import com.ixvidex.driver.events.EventData;
import com.ixvidex.driver.events.EventLocationData;
import com.ixvidex.driver.events.MessageEvent;
import com.ixvidex.driver.events.StatusEvent;
import com.ixvidex.driver.events.ZelloEvent;
import com.ixvidex.driver.models.HistoryModel;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.rooms.TaximeterEntity;
import com.ixvidex.driver.rooms.TaximeterLab;
import com.ixvidex.driver.taximeter.GpsLocationFilter;
import com.ixvidex.driver.taximeter.TaximeterConfig;
import com.ixvidex.driver.utils.ConnectionUtil;
import com.ixvidex.driver.utils.ConstantUtil;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.utils.SoundManager;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started, unbound service; it also acts as the TextToSpeech init listener, so onInit runs once
 * the engine created in startInstances is ready.
 */
public class PermanentService extends Service implements TextToSpeech.OnInitListener{
    /**
     * One id is shared by startForeground, every setStatusMessage re-notify and the cancel in
     * onDestroy, so status changes replace the ongoing notification rather than stacking. The trip
     * alert in playTrip uses id 2 so it never overwrites this one.
     */
    public final static int FOREGROUND_SERVICE_ID = 56;
    /**
     * Action of the local broadcast sent by setStatusMessage; its extra is keyed by the
     * R.string.status text and carries the string resource id, not the message.
     */
    public static final String STATUS_INTENT = "status";

    private static final String TAG = "PermanentService";
    private static final String CHANNEL_ID = "foreground";

    /**
     * updateCoords sends accuracy only once accuracyCount has reached this value, then resets it.
     * Starting from 0, moved fixes one to five only increment the counter and the sixth sends "p",
     * so accuracy goes out on every sixth moved fix.
     */
    private static final int MIN_ACCURACY_COUNT = 5;
    // Update Times
    private static final int SECONDS_INTERVAL = 10;
    /**
     * Factor from metres per second to km/h: a fix reporting 10 m/s is written as speed 36, and
     * 8.4 m/s gives 30.24, truncated to 30.
     */
    private static final float METERSPERSEC = 3.6f;

    /**
     * Fallback in milliseconds, used for both the interval and the fastest interval when the
     * configured report seconds are below SECONDS_INTERVAL.
     */
    private static final long INTERVAL = 10000;

    // User
    private FirebaseUser mUser;

    // GPS Location
    private Location mLocation;
    /**
     * The provider name TAG marks "no real previous fix": updateCoords sends bearing 0 while this
     * placeholder is still in place. Its coordinates start at 0,0, so the first real fix counts as
     * movement unless it lies exactly at 0,0.
     */
    private Location mPrevLocation = new Location(TAG);
    /**
     * The plain pair drives normal position reporting; the Fare pair is the taximeter stream, and
     * both are nulled when their updates are removed.
     */
    private LocationRequest mLocationRequest, mLocationFareRequest;
    private LocationCallback mLocationCallback, mLocationFareCallback;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * A separate client for the fare stream, so taximeter sampling can start and stop without
     * touching position reporting.
     */
    private FusedLocationProviderClient mFusedLocationFareClient;
    
    // Taximeter
    private TaximeterLab mTaximeterLab;
    /**
     * Reloaded at each start of fare tracking; it sets the fare request intervals and configures
     * the filter.
     */
    private TaximeterConfig mTaximeterConfig;
    /**
     * Recreated at each start of fare tracking, so filter state never carries over from an earlier
     * ride; nulled on removal, which the fare callback checks before use.
     */
    private GpsLocationFilter mGpsLocationFilter;
    /**
     * Guards the fare stream: both synchronized methods test it, so a repeated status 2 does not
     * register a second callback, and removal when nothing runs returns early without clearing
     * taximeter preferences.
     */
    private volatile boolean mFareTrackingActive = false;

    /**
     * Only configured here (emulator redirect); no function call is made in this class.
     */
    private FirebaseFunctions mFunctions;
    
    // Notification
    private NotificationManagerCompat mNotificationManagerCompat;
    /**
     * A single builder reused for every status update, so each change of text or icon persists
     * into later builds.
     */
    private NotificationCompat.Builder mNotificationBuilder;

    // Firebase
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * mDatabaseReference is the tenant root, used for multi-path updateChildren with relative
     * "/moviles/..." keys; mStatusReference is moviles/{taxi}/estado/s, mConnectionRef is
     * moviles/{taxi}/online, and mConnectedRef is Firebase's special .info/connected node, which
     * reports the client's own link to the server.
     */
    private DatabaseReference mDatabaseReference, mStatusReference, mConnectionRef, mConnectedRef;

    // Prefs Util
    private PrefsUtil mPrefsUtil;

    // Base de datos
    private TaxiDB mTaxidb;

    // Listeners
    private ValueEventListener mStatusListener, mConnectedListener;

    /**
     * Created in startInstances; messages from MessageEvent are spoken through it, and onDestroy
     * stops and shuts it down.
     */
    private TextToSpeech mTextToSpeech;

    // Is Connected
    private boolean isConnected;

    // Counter to Accuracy
    private int accuracyCount = 0;

    // Connection Listener
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Fires on each connectivity-change broadcast registered in startConnectionChange; it is
        // the only writer of isConnected, which starts false, so onNewLocation pushes nothing
        // until this has run at least once with a connection.
        @Override
        public void onReceive(Context context, Intent intent) {

            // The state is read from ConnectionUtil rather than from the intent extras, so it
            // reflects the device at the moment the broadcast is handled.
            isConnected = ConnectionUtil.isConnected(getApplicationContext());

            // Verifica la conectividad actual
            if(isConnected) {
                Log.d(TAG, "is connected to the internet");

            } else {
                Log.d(TAG, "is not connected to the internet");
            }

            // Notification text and icon follow the result, and setStatusMessage also relays the
            // chosen string id through the local broadcast.
            setStatusMessage(isConnected ? R.string.tracking : R.string.not_tracking,
                             isConnected ? R.mipmap.ic_car_connected_white_24dp : R.mipmap.ic_cancel_white_24dp);

            // The ConnectionEvent below always carries true, so the actual state is only available
            // through this preference, which must be written first.
            mPrefsUtil.updateConnection(isConnected);

            EventBus.getDefault().post(new ConnectionEvent(true));
        }
    };

    /**
     * Returning null means no client can bind; the service works only through start requests,
     * EventBus and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters: startInstances creates mPrefsUtil and the database references that every
     * later step uses, and buildNotification must precede the first setStatusMessage because it
     * creates the builder and manager that method uses. Location tracking starts before the status
     * listener so that getLastLocation in status callbacks already has a client. The final
     * "tracking" message replaces "connecting" as soon as setup returns, whatever the network
     * state.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");
        startInstances();
        initRemoteConfig();
        buildNotification();
        setStatusMessage(R.string.connecting, R.mipmap.ic_car_connected_white_24dp);
        startLocationTracking();
        startStatusListener();
        startConnectionChange();
        updateCurrentVersion();
        setStatusMessage(R.string.tracking, R.mipmap.ic_car_connected_white_24dp);
    }

    /**
     * Tears down in reverse of onCreate: receiver, EventBus, database listeners and both location
     * streams. The status message re-notifies under the foreground id, so it must come before the
     * cancel or the notification would be posted again after removal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy()");

        // Remove Broadcast Receiver
        unregisterReceiver(networkReceiver);

        // Event bus
        EventBus.getDefault().unregister(this);

        // Remove Event Listeners
        removeEventListener();

        // Remove Updates from GPS
        removeLocationUpdates();
        removeLocationFareUpdates();

        // Update Status
        setStatusMessage(R.string.not_tracking, R.mipmap.ic_cancel_white_24dp);

        // Cancel Notification
        mNotificationManagerCompat.cancel(FOREGROUND_SERVICE_ID);

        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
    }

    /**
     * Re-posts the ongoing notification with new text and icon under the foreground id, then
     * broadcasts the string resource id locally so in-app screens can mirror it; it needs
     * buildNotification to have run first.
     */
    private void setStatusMessage(int status, int icon) {
        Log.d(TAG, "setStatusMessage()");
        mNotificationBuilder.setContentText(getString(status));
        mNotificationBuilder.setSmallIcon(icon);
        mNotificationManagerCompat.notify(FOREGROUND_SERVICE_ID, mNotificationBuilder.build());

        // Local Broadcast
        Intent intent = new Intent(STATUS_INTENT);
        intent.putExtra(getString(R.string.status), status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Tenant and taxi ids are read once here, so every database reference stays bound to the
     * values present at creation; a later change to those preferences only takes effect after the
     * service is recreated. The EventBus registration is paired with the unregister in onDestroy.
     */
    private void startInstances() {
        // Prefs Util
        mPrefsUtil = new PrefsUtil(this);

        // Base de datos
        mTaxidb = new TaxiDB(this);

        // Taximeter lab
        mTaximeterLab = TaximeterLab.get(this);
        
        // Database Reference
        mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("tenants").child(mPrefsUtil.getTenant());

        // Status Reference
        mStatusReference = FirebaseDatabase.getInstance().getReference().child("tenants").child(mPrefsUtil.getTenant()).child("moviles").child(mPrefsUtil.getTaxi()).child("estado").child("s");

        // Connected reference
        mConnectionRef = FirebaseDatabase.getInstance().getReference().child("tenants").child(mPrefsUtil.getTenant()).child("moviles").child(mPrefsUtil.getTaxi()).child("online");
        mConnectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");

        // User
        mUser = FirebaseAuth.getInstance().getCurrentUser();

        // Cloud Functions
        mFunctions = FirebaseFunctions.getInstance();
        // The emulator redirect is applied right after obtaining the Functions instance, before
        // anything could issue a call through it.
        if (mPrefsUtil.getFunctionsEmulatorOn()) {
            emulatorSettings();
        }

        // Text To Speech
        mTextToSpeech = new TextToSpeech(this, this);

        // Event bus
        EventBus.getDefault().register(this);

        // Initialize SoundManager
        SoundManager.initialize(this);

        // Toasty config
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.colorRed))
                .setSuccessColor(getResources().getColor(R.color.colorGreen))
                .setInfoColor(getResources().getColor(R.color.colorBlue))
                .setWarningColor(getResources().getColor(R.color.colorOrange))
                .apply();

    }

    /**
     * Chains three asynchronous steps: apply settings, install the XML defaults, then
     * fetchRemoteConfig, which ends in saveRemoteConfig. With a minimum fetch interval of 3600
     * seconds, restarts within an hour reuse cached values instead of contacting the server.
     */
    private void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.config_defaults).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d(TAG, "onComplete -> setDefaultsAsync()");
                // Fetching starts only after defaults are installed, so a failed fetch still
                // leaves default values for saveRemoteConfig to read.
                fetchRemoteConfig();
            }
        });
    }

    private void fetchRemoteConfig() {
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Fetch Succeeded");
                } else {
                    Log.d(TAG, "Fetch Failed");
                }
                // Runs on success and on failure alike; after a failure the preferences are filled
                // from defaults or the last activated values.
                saveRemoteConfig();
            }
        });
    }

    /**
     * Copies two JSON strings from Remote Config into preferences. The two try blocks are
     * independent, so a bad global document does not prevent saving the tenant's driver options.
     * Inside a block the getters throw on the first missing or mistyped key, leaving earlier keys
     * saved and later ones at their old values.
     */
    private void saveRemoteConfig() {
        // Obtener configuración global (app)
        JSONObject configAllJson;
        try {
            configAllJson = new JSONObject(mFirebaseRemoteConfig.getString("driver_app"));
            
            // Guardar configuración global
            mPrefsUtil.updateTimestampUpdate(configAllJson.getLong("expiration_date_version"));  // Fecha de expiración de la versión
            mPrefsUtil.updateVersionMin(configAllJson.getLong("min_version"));  // Versión mínima requerida
            mPrefsUtil.updateDaysToUpdate(configAllJson.getInt("days_to_update"));  // Días para actualizar
            mPrefsUtil.updateSeconds(configAllJson.getInt("location_report_seg"));  // Intervalo de reporte GPS (segundos)
            mPrefsUtil.updateMeters(configAllJson.getInt("location_report_mts"));  // Distancia mínima para actualizar (mts)
            mPrefsUtil.updateSecondsFastest(configAllJson.getInt("location_report_seg_fastest"));  // Intervalo acelerado
            mPrefsUtil.updateMetersToFinish(configAllJson.getInt("meters_to_finish"));  // Distancia para finalizar viaje
            mPrefsUtil.updateMaxSavedRecording(configAllJson.getInt("max_saved_recording"));  // Grabaciones máximas
            mPrefsUtil.updateNewUI(configAllJson.getBoolean("new_ui"));  // Nueva UI
            
            Log.d(TAG, "configAllJson:  " + configAllJson.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Obtener configuración del tenant específico
        JSONObject configJson;
        JSONObject driverJson;
        try {
            // The tenant's configuration lives under a Remote Config key equal to the tenant id
            // and must contain a nested "driver" object.
            configJson = new JSONObject(mFirebaseRemoteConfig.getString(mPrefsUtil.getTenant()));

            // Obtener configuración del conductor
            driverJson = configJson.getJSONObject("driver");

            // Guardar las opciones del conductor en preferencias
            mPrefsUtil.updateVisibilityDetails(driverJson.getBoolean("assigned_trip_enable"));
            mPrefsUtil.updateAccountBalance(driverJson.getBoolean("account_balance"));
            mPrefsUtil.updateRassignButtonEnabled(driverJson.getBoolean("is_reassign_button_enabled"));

            Log.d(TAG, "configJson:  " + configJson.toString());
            Log.d(TAG, "driverJson:  " + driverJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ongoing notification that opens MainActivity (request code 0) and promotes the
     * service with startForeground. The channel is created before the builder is used, which is
     * required on Android O and later.
     */
    private void buildNotification() {
        Intent launchApp = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getActivity(this, 0, launchApp, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            pendingIntent = PendingIntent.getActivity(this, 0, launchApp,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String channelName = "IxviDex";
        String channelDescription = "Aplicación en ejecución";
        createNotificationChannel(channelName,channelDescription,CHANNEL_ID);
        mNotificationManagerCompat = NotificationManagerCompat.from(this);

        mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_car_connected_white_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        // From here on the service runs in the foreground; this posts the first notification
        // before any status text is set.
        startForeground(FOREGROUND_SERVICE_ID, mNotificationBuilder.build());
    }
    /**
     * Registers a channel only on Android O and later, where notifications need one; on older
     * versions it does nothing. Calling it again with the same id, as playTrip does on each
     * assignment, does not create a duplicate channel.
     */
    private void createNotificationChannel(String name,String description,String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Registers networkReceiver for connectivity changes; onDestroy unregisters it, so this must
     * run only once per service instance.
     */
    private void startConnectionChange() {
        // Crear broadcast receiver para cambios de conectividad
        IntentFilter filter =  new IntentFilter();

        // Añadir el tipo de intent específico para cambios de conectividad
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registrar el BroadcastReceiver para escuchar cambios de conectividad
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Builds two listeners. The status listener turns each value of estado/s into preference
     * updates, events, sounds and starting or stopping of the fare stream. The connected listener
     * maintains the online flag, with a server-side reset when the link drops.
     */
    private void startStatusListener() {
        Log.d(TAG, "startStatusListener()");
        // Create status listener
        mStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The status arrives as an integer code; each branch below stores it in
                    // preferences before or after its side effects, except 8 and 9, which only
                    // play an error sound and leave the stored status unchanged.
                    int status = dataSnapshot.getValue(Integer.class);
                    switch (status) {
                        case 1:
                            // Play Sound Cancelado
                            playCancelled();
                            mPrefsUtil.updateStatus(1);
                            EventBus.getDefault().post(new StatusEvent(1));
                            // Pushes the last known fix at once instead of waiting for the next
                            // location callback.
                            getLastLocation();
                            // Remove location tracking for fare estimation
                            removeLocationFareUpdates();
                            break;
                        case 2:
                            mPrefsUtil.updateStatus(2);
                            EventBus.getDefault().post(new StatusEvent(2));
                            getLastLocation();
                            // Start location tracking for fare estimation
                            if (!mFareTrackingActive) {
                                startLocationFareTracking();
                            }
                            SoundManager.getInstance().playSound(R.raw.tn__rider_added,0);
                            break;
                        case 3:
                            mPrefsUtil.updateStatus(3);
                            // Play Sound Asignado
                            playTrip();
                            // Remove location tracking for fare estimation
                            removeLocationFareUpdates();
                            break;
                        case 4:
                            mPrefsUtil.updateStatus(4);
                            EventBus.getDefault().post(new StatusEvent(4));
                            // Reiniciar el seguimiento de ubicación si hay un viaje de la app
                            if (!mPrefsUtil.getTrip().isEmpty() && mPrefsUtil.getTripApp()) {
                                removeLocationUpdates();
                                startLocationTracking();
                            }
                            // Remove location tracking for fare estimation
                            removeLocationFareUpdates();
                            SoundManager.getInstance().playSound(R.raw.tn__dispatch_accept,0);
                            break;
                        case 7:
                            mPrefsUtil.updateStatus(7);
                            EventBus.getDefault().post(new StatusEvent(7));
                            // Remove location tracking for fare estimation
                            removeLocationFareUpdates();
                            SoundManager.getInstance().playSound(R.raw.tn__offline,0);
                            break;
                        case 8:
                        case 9:
                            SoundManager.getInstance().playSound(R.raw.error,0);
                            break;
                        // Status 12 stops fare sampling, while status 10 below leaves it running.
                        case 12:
                            mPrefsUtil.updateStatus(12);
                            EventBus.getDefault().post(new StatusEvent(12));
                            // Remove location tracking for fare estimation
                            removeLocationFareUpdates();
                            break;
                        case 10:
                            mPrefsUtil.updateStatus(10);
                            EventBus.getDefault().post(new StatusEvent(10));
                            break;
                        default:
                            mPrefsUtil.updateStatus(status);
                            // Remove location tracking for fare estimation
                            removeLocationFareUpdates();
                            break;
                    }

                } else {
                    // A missing status node is repaired by writing the locally stored status back;
                    // since this listener watches that node, the write triggers onDataChange again
                    // with the restored value.
                    Toasty.error(PermanentService.this, "Error en estado del móvil", Toast.LENGTH_LONG, true).show();
                    Map<String, Object> postValues = new HashMap<>();
                    postValues.put("/moviles/" + mPrefsUtil.getTaxi() + "/estado/s", mPrefsUtil.getStatus());
                    mDatabaseReference.updateChildren(postValues);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Create connected listener
        mConnectedListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Fires on every change of the client's link to the database server.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    Log.d(TAG, "Connected");
                    // The onDisconnect write is registered before online is set to true, so the
                    // server flips the flag back to false if the link drops later; it is
                    // registered again on each reconnect.
                    mConnectionRef.onDisconnect().setValue(false);
                    mConnectionRef.setValue(true);
                } else {
                    Log.d(TAG, "Not connected");
                }
                mPrefsUtil.updateConnection(connected);
                // As in networkReceiver, the event always carries true; the state itself is in the
                // preference written just before.
                EventBus.getDefault().post(new ConnectionEvent(true));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TAG, "Listener was cancelled" + error);
            }
        };

        // Event Listeners
        if (!mPrefsUtil.getTaxi().isEmpty()) {
            mStatusReference.addValueEventListener(mStatusListener);
        }

        mConnectedRef.addValueEventListener(mConnectedListener);
    }

    /**
     * Nulling each listener after removal makes a second call a no-op.
     */
    private void removeEventListener() {
        if (mStatusListener != null) {
            mStatusReference.removeEventListener(mStatusListener);
            mStatusListener = null;
        }

        if (mConnectedListener != null) {
            mConnectedRef.removeEventListener(mConnectedListener);
            mConnectedListener = null;
        }
    }

    // Instancia de broadcast
    public class ActivityDetectionBroadcastReceiver extends BroadcastReceiver {
        /**
         * An inner, non-static receiver, so it can only be created from a service instance and
         * writes through that instance's mPrefsUtil.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The activity type arrives as an int extra with -1 as default; only type 3 marks the
            // driver as texting, and any other value, including a missing extra, clears the flag.
            int type = intent.getIntExtra("activites-key", -1);
            Log.d(TAG, "Actividad: " + ConstantUtil.getStringActivity(type));

            // Verificar si es actividad de escribir mensajes
            mPrefsUtil.updateTexting(type == 3);
        }
    }

    /**
     * Publishes mLocation only when it differs from the previous published fix after rounding to
     * four decimals. Bearing, speed, coordinates and, on every sixth moved fix, accuracy go in one
     * multi-path update under the tenant root. After that the fix becomes mPrevLocation, map and
     * data events are posted, and checkLocationRequest may fall back from the fast request. An
     * empty taxi id or a null location sends nothing.
     */
    private void updateCoords(String taxi) {
        Log.d(TAG, "updateCoords()");
        if ((mLocation != null)  && (!taxi.isEmpty())) {
            // Rounding mutates mLocation itself before the comparison, so movement smaller than
            // the fourth decimal (about 11 m of latitude) does not count as a change.
            converDecimal();
            Map<String, Object> postValues = new HashMap<>();

            if ((mLocation.getLatitude() != mPrevLocation.getLatitude())
                    || (mLocation.getLongitude() != mPrevLocation.getLongitude())) {
                // Sin una ubicación previa real no se calcula el rumbo
                if (mPrevLocation.getProvider().equals(TAG)) {
                    postValues.put("/moviles/" + taxi + "/estado/b", 0);
                } else {
                    // bearingTo gives degrees from -180 to 180 and the cast truncates, so 45.7 is
                    // sent as 45 and -12.3 as -12.
                    int b = (int) mPrevLocation.bearingTo(mLocation);
                    postValues.put("/moviles/" + taxi + "/estado/b", b);
                }

                int v = (int) (mLocation.getSpeed() * METERSPERSEC);
                postValues.put("/moviles/" + taxi + "/estado/v", v);
                postValues.put("/moviles/" + taxi + "/estado/lat", mLocation.getLatitude());
                postValues.put("/moviles/" + taxi + "/estado/lng", mLocation.getLongitude());


                if (accuracyCount >= MIN_ACCURACY_COUNT) {
                    int p = (int) mLocation.getAccuracy();
                    postValues.put("/moviles/" + taxi + "/estado/p", p);
                    accuracyCount = 0;

                    // La aplicacion emite un sonido si la precision GPS supera los 300 m
                    if (mLocation.getAccuracy() > 300) {
                        SoundManager.getInstance().playSound(R.raw.beepbeep,0);
                        Toast.makeText(this, "La precisión del GPS no es buena, si el problema persiste reinicie el teléfono.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    accuracyCount++;
                }

                // Actualizar ubicaciones en base de datos
                mDatabaseReference.updateChildren(postValues).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The stored coordinates and last-server time change only after the
                        // database confirms the write, so they mark the last acknowledged
                        // position.
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Location saved on server successfully!");
                            mPrefsUtil.updateLatitude(mLocation.getLatitude());
                            mPrefsUtil.updateLongitude(mLocation.getLongitude());
                            mPrefsUtil.updateLastServer(System.currentTimeMillis());
                        } else {
                            Log.d(TAG, "There was an error saving the location to database: ");
                        }
                    }
                });

                // This keeps a reference to the same object as mLocation, so calling updateCoords
                // again without a new fix compares equal coordinates and sends nothing.
                mPrevLocation = mLocation;

                // Center Map
                EventBus.getDefault().post(new CenterMapEvent(true));
                EventBus.getDefault().post(new EventData(true));
                EventBus.getDefault().post(new EventLocationData(mLocation));

                // Check Location Request
                checkLocationRequest();
            }

        }
    }

    /**
     * Creates a fresh client and callback on every call; callers that restart tracking call
     * removeLocationUpdates first. The request type depends on the trip-app flag: fast request for
     * app trips, normal one otherwise. getLastLocation then publishes the cached fix before
     * periodic updates begin.
     */
    private void startLocationTracking() {
        Log.i(TAG, "Starting location tracking");

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest fix of a batch is used; earlier ones in the same result are
                // ignored.
                onNewLocation(locationResult.getLastLocation());
            }
        };

        // Create/Restart Location Request
        if (mPrefsUtil.getTripApp()) {
            createLocationRequestFastest();
            Log.d(TAG, "createLocationRequestFastest");
        } else {
            createLocationRequest();
            Log.d(TAG, "createLocationRequest");
        }
        getLastLocation();
        requestLocationUpdates();
    }

    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {
        // With 15 configured seconds the interval is 15000 ms and the fastest 12750 ms (15 × 850);
        // with 5 seconds, below SECONDS_INTERVAL, both fall back to 10000 ms.
        long interval = (mPrefsUtil.getSeconds() >= SECONDS_INTERVAL ? mPrefsUtil.getSeconds() * 1000L : INTERVAL);
        long fastInterval = (mPrefsUtil.getSeconds() >= SECONDS_INTERVAL ? mPrefsUtil.getSeconds() * 850L : INTERVAL);

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A minimum displacement in metres is applied only to this normal request, so a stopped
        // vehicle produces no callbacks here.
        mLocationRequest.setSmallestDisplacement(mPrefsUtil.getMeters());
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(fastInterval);
    }


    @SuppressLint("RestrictedApi")
    private void createLocationRequestFastest() {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With 3 configured seconds this gives 3000 ms and 2550 ms. No minimum displacement is
        // set, so updates come even while stationary. checkLocationRequest recognises this mode by
        // this exact interval value.
        mLocationRequest.setInterval(mPrefsUtil.getSecondsFastest() * 1000L);
        mLocationRequest.setFastestInterval(mPrefsUtil.getSecondsFastest() * 850L);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        // Callbacks are delivered on the looper of the calling thread; the null check makes this a
        // no-op after removeLocationUpdates.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    /**
     * Nulls the client, callback and request together, which makes getLastLocation and
     * requestLocationUpdates no-ops and lets checkLocationRequest see no request, until
     * startLocationTracking runs again.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mFusedLocationClient = null;
            mLocationCallback = null;
            mLocationRequest = null;
        }
    }

    /**
     * Rounds mLocation in place to at most four decimals using DecimalFormat's default half-even
     * rounding: -34.603722 formats as "-034.6037" and parses back as -34.6037. The separator is
     * forced to '.', so Double.parseDouble also works where the device locale writes decimals with
     * a comma.
     */
    private void converDecimal(){
        //coordenadas a 4 decimales, para lograr mejor manejo de estas
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat converter = new DecimalFormat("000.####",symbols);

        converter.getDecimalFormatSymbols();

        mLocation.setLatitude(Double.parseDouble(converter.format(mLocation.getLatitude())));
        mLocation.setLongitude(Double.parseDouble(converter.format(mLocation.getLongitude())));
        Log.d(TAG, "converDecimal() Lat: " + mLocation.getLatitude() + " Lng: " + mLocation.getLongitude());
    }

    /**
     * Pushes the cached fix directly through updateCoords; unlike onNewLocation it does not check
     * isUserAvailable or isConnected first. A null or failed result is only logged.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        Log.d(TAG, "getLastLocation()");
        if (mFusedLocationClient != null) {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLocation = task.getResult();
                                updateCoords(mPrefsUtil.getTaxi());
                            } else {
                                Log.w(TAG, "Failed to get location.");
                            }
                        }
                    });
        }
    }

    /**
     * Falls back from the fast request once the status is neither 2 nor 4, recognising fast mode
     * only by an interval equal to secondsFastest × 1000. With 3 fast seconds, status 1 and a 3000
     * ms interval, the trip-app flag is cleared and tracking restarts with the normal request.
     */
    private void checkLocationRequest() {
        if (mPrefsUtil.getStatus() != 4 && mPrefsUtil.getStatus() != 2) {
            if (mLocationRequest != null && mLocationRequest.getInterval() == mPrefsUtil.getSecondsFastest() * 1000L) {
                mPrefsUtil.updateTripApp(false);
                removeLocationUpdates();
                startLocationTracking();
            }
        }
    }

    /**
     * Publishing requires a signed-in user and any status other than 7.
     */
    private boolean isUserAvailable() {
        return (mUser != null && mPrefsUtil.getStatus() != 7);
    }

    /**
     * Entry point for every periodic fix: it refreshes the user on each call so that a sign-in or
     * sign-out after creation takes effect, stores the fix, and publishes it only when the user is
     * available and the last connectivity check succeeded.
     */
    public void onNewLocation(Location location) {
        Log.d(TAG, "onNewLocation()");
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mLocation = location;

        if (isUserAvailable() && isConnected) {
            updateCoords(mPrefsUtil.getTaxi());
        }
    }

    /**
     * Runs on the main thread because of the subscription's thread mode and hands the text to
     * speakMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        speakMessage(event.getMessage());
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken, so the newest message always wins; on
     * Lollipop and later the message text doubles as the utterance id.
     */
    private void speakMessage(String message) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, message);
        } else {
            mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * The engine uses the device's default locale; an unsupported language or failed init is only
     * logged, and later speak calls are still issued.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = mTextToSpeech.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(TAG, "This Language is not supported");
            }
        } else {
            Log.e(TAG, "Could not initialize TextToSpeech");
        }
    }


    /**
     * Translates a press or release event into the matching push-to-talk broadcast for an external
     * app, with an extra asking that app to stay hidden; this sends a system-wide broadcast, not a
     * local one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZelloEvent event) {
        final String action = event.isPressed() ? "com.zello.ptt.down" : "com.zello.ptt.up";
        Intent intent = new Intent(action);
        intent.putExtra("com.zello.stayHidden", true);
        sendBroadcast(intent);
    }

    /**
     * Writes the installed version name to moviles/{taxi}/versionApp once per service creation,
     * and only when a taxi id is known.
     */
    private void updateCurrentVersion() {
        if (!mPrefsUtil.getTaxi().isEmpty()) {
            mDatabaseReference.child("moviles").child(mPrefsUtil.getTaxi()).child("versionApp").setValue(getVersionName());
        }
    }

    /**
     * Returns the installed package's version name, or an empty string if the package lookup
     * fails.
     */
    public String getVersionName() {
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(MainActivity.class.getSimpleName(), e.getMessage() != null ? e.getMessage() : "PackageManager.NameNotFoundException");
            return "";
        }
    }

    /**
     * Redirects Cloud Functions calls to the host and port stored in preferences; it must run
     * before any call is made, which startInstances ensures.
     */
    public void emulatorSettings() {
        FirebaseFunctions.getInstance().useEmulator(mPrefsUtil.getFunctionsEmulatoHost(), mPrefsUtil.getFunctionsEmulatoPort());
        Log.d(TAG, "emulatorSettings:  http://" + String.format("%s:%s", mPrefsUtil.getFunctionsEmulatoHost(), mPrefsUtil.getFunctionsEmulatoPort()));
    }

    /**
     * Called for status 1 before that status is stored, so getStatus here is the previous one.
     * Previous 3 or 4 with a trip (the only values passing >1, <5 and !=2) means the trip was
     * cancelled: toast, sound, vibration, fall back to normal tracking and clear the trip.
     * Previous 2 sets the stored trip's state to 6 and clears it. Previous 7 or 1, or 3 without a
     * trip, only plays the online sound; previous 4 without a trip plays nothing.
     */
    private void playCancelled() {
        // Si el viaje esta asignado
        if (!mPrefsUtil.getTrip().isEmpty() && mPrefsUtil.getStatus() < 5 && mPrefsUtil.getStatus() > 1 && mPrefsUtil.getStatus() != 2) {
            Toasty.error(this, "Viaje #" + mPrefsUtil.getTrip() + " cancelado o reasignado", Toast.LENGTH_LONG, true).show();
            // Obtener la información del viaje de la base de datos interna
            HistoryModel historyModel = mTaxidb.getTrip(mPrefsUtil.getTrip());
            new Trip(historyModel);
            // Sonido de viaje cancelado
            SoundManager.getInstance().playSound(R.raw.viaje_cancelado,0);
            // Vibracion
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The pattern means no initial delay, 400 ms on, 200 ms off, 400 ms on; -1
                    // plays it once without repeating.
                    v.vibrate(new long[]{0L,400L,200L,400L},-1);
                } else {
                    //deprecated in API 26
                    long[] pattern = {0, 400, 200, 400};
                    v.vibrate(pattern, -1);
                }
            }

            // Eliminar las updates del fastest
            if (!mPrefsUtil.getTrip().isEmpty() && mPrefsUtil.getTripApp()) {
                mPrefsUtil.updateTripApp(false);
                removeLocationUpdates();
                startLocationTracking();
            }

            // The trip id and trip-app flag are cleared last, after everything above has read
            // them.
            mPrefsUtil.updateTrip("");
            mPrefsUtil.updateTripApp(false);

        } else if (mPrefsUtil.getStatus() == 2) {
            // Obtener la información del viaje de la base de datos interna
            HistoryModel historyModel = mTaxidb.getTrip(mPrefsUtil.getTrip());
            // Se actualiza el estado del viaje
            new Trip(historyModel).setEstado(6);
            mPrefsUtil.updateTrip("");
            mPrefsUtil.updateTripApp(false);
            // Sonido en linea
            SoundManager.getInstance().playSound(R.raw.tn_online, 0);
        } else if (mPrefsUtil.getStatus() == 7 || mPrefsUtil.getStatus() == 1 || mPrefsUtil.getStatus() == 3) {
            // Usuario cambio a ocupado o libre normalmente a libre cuando regresa
            SoundManager.getInstance().playSound(R.raw.tn_online, 0);
        }
    }

    /**
     * Alerts the driver to an assigned trip with the sound and loop count chosen in preferences, a
     * vibration, and a high-priority notification on its own channel. It then tries to bring
     * MainActivity forward; if that throws, the notification remains the way into the app.
     */
    private void playTrip() {
        // Play Sound Asignado
        SoundManager.getInstance().playSound(mPrefsUtil.getAssignedSound(),mPrefsUtil.getAssignedSoundLoop());

        // Vibracion
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(new long[]{0L,400L,200L,400L},-1);
            } else {
                //deprecated in API 26
                long[] pattern = {0, 400, 200, 400};
                v.vibrate(pattern, -1);
            }
        }

        // Intent para abrir la aplicación
        Intent launchApp = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings an
        // existing MainActivity to the top instead of stacking a new one.
        launchApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Request code 1 keeps this PendingIntent distinct from the foreground notification's
            // (code 0), so FLAG_UPDATE_CURRENT on one does not replace the other.
            pendingIntent = PendingIntent.getActivity(this, 1, launchApp, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            pendingIntent = PendingIntent.getActivity(this, 1, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Canal de notificación para viajes asignados
        String tripChannelId = "trip_notification";
        createNotificationChannel("Viaje Asignado", "Notificaciones de viajes asignados", tripChannelId);

        // Notificación
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, tripChannelId)
                .setSmallIcon(R.mipmap.ic_car_connected_white_24dp)
                .setContentTitle("Nuevo viaje asignado")
                .setContentText("Toca para ver los detalles del viaje")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Notification id 2 keeps this alert separate from the ongoing service notification;
        // auto-cancel removes it once tapped.
        NotificationManagerCompat.from(this).notify(2, builder.build());
        
        // Tratar de lanzar la actividad directamente (puede fallar por restricciones de Android 15)
        try {
            startActivity(launchApp);
        } catch (Exception e) {
            Log.d(TAG, "Could not launch activity from background (Android 15+ restriction)");
            // La notificación ya está visible, el usuario puede tocarla para abrir la app
        }
    }

    /**
     * Starts taximeter sampling at most once per session. Each accepted fix, unless the trip has a
     * fixed price, updates the TaximeterEntity of the current trip, or of the local ride when
     * there is no trip, posts an AmountEvent and saves the entity. When the entity reports a
     * change, the server update runs as well. The synchronized check-then-set keeps concurrent
     * callers from registering two callbacks.
     */
    @SuppressLint("MissingPermission")
    private synchronized void startLocationFareTracking() {
        if (mFareTrackingActive) {
            return;  // Already tracking
        }
        mFareTrackingActive = true;
        Log.i(TAG, "Starting location fare tracking");
        // Config and filter are rebuilt on every start, so Remote Config changes and a clean
        // filter state apply from the next ride.
        mTaximeterConfig = loadTaximeterConfig();
        mGpsLocationFilter = new GpsLocationFilter(mTaximeterConfig);

        mFusedLocationFareClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationFareCallback = new LocationCallback() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                
                if (location != null && mGpsLocationFilter != null) {
                    Log.d(TAG, "onLocationFareResult: " + location.toString());
                    
                    // Process through filter
                    GpsLocationFilter.FilterResult filterResult = mGpsLocationFilter.processLocation(location);
                    
                    // Fixes the filter rejects change nothing, neither the fare nor the UI.
                    if (filterResult.accepted) {
                        // Check if trip has fixed price - if so, don't accumulate
                        if (mPrefsUtil.getTripFixedPrice()) {
                            return;
                        }
                        
                        // Get current trip or local ride
                        String currentTrip = mPrefsUtil.getTrip();
                        // The dispatched trip id takes precedence; the local ride id is consulted
                        // only when no trip is set.
                        if (currentTrip != null && !currentTrip.isEmpty()) {
                            TaximeterEntity result = mTaximeterLab.getRide(currentTrip);
                            if (result != null) {
                                // The entity is still posted and saved on every accepted fix; only
                                // server publication depends on this returning true.
                                if (result.updateFromFilteredResult(filterResult)) {
                                    updateTaximeterServer(result);
                                }
                                EventBus.getDefault().post(new AmountEvent(result));
                                Log.d(TAG, "onTaximeterResult: " + result.toString());
                                mTaximeterLab.updateRide(result);
                            }
                        } else {
                            // Check for local ride
                            String localRide = mPrefsUtil.getLocalRide();
                            if (localRide != null && !localRide.isEmpty()) {
                                TaximeterEntity result = mTaximeterLab.getRide(localRide);
                                if (result != null) {
                                    if (result.updateFromFilteredResult(filterResult)) {
                                        updateTaximeterServer(result);
                                    }
                                    EventBus.getDefault().post(new AmountEvent(result));
                                    Log.d(TAG, "onTaximeterResult: " + result.toString());
                                    mTaximeterLab.updateRide(result);
                                }
                            }
                        }
                    }
                }
            }
        };

        // Use config for location request parameters
        mLocationFareRequest = LocationRequest.create();
        mLocationFareRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationFareRequest.setInterval(mTaximeterConfig.samplingIntervalMs);
        mLocationFareRequest.setFastestInterval(mTaximeterConfig.fastestSamplingIntervalMs);

        Log.i(TAG, "Requesting location fare updates at " + mTaximeterConfig.samplingIntervalMs + "ms interval");

        if (mFusedLocationFareClient != null) {
            mFusedLocationFareClient.requestLocationUpdates(
                    mLocationFareRequest, mLocationFareCallback, Looper.myLooper());
        }
    }

    /**
     * Load taximeter configuration from Remote Config with fallback to defaults
     */
    private TaximeterConfig loadTaximeterConfig() {
        try {
            return TaximeterConfig.fromRemoteConfig(mFirebaseRemoteConfig);
        } catch (Exception e) {
            Log.w(TAG, "Failed to load taximeter config from Remote Config, using defaults", e);
            return new TaximeterConfig();
        }
    }

    /**
     * Push taximeter data to Firebase Realtime Database.
     * Path: /tenants/{tenantId}/viajes/{tripId}/taximeter
     */
    @SuppressLint("DefaultLocale")
    private void pushTaximeterToFirebase(TaximeterEntity result) {
        String tripId = mPrefsUtil.getTrip();

        // Only push if there's an active trip and taximeter is on
        if (tripId == null || tripId.isEmpty() || !mPrefsUtil.getTaximeterOn()) {
            return;
        }

        // Only push if trip is NOT using fixed price
        if (mPrefsUtil.getTripFixedPrice()) {
            return;
        }

        String tenantId = mPrefsUtil.getTenant();
        if (tenantId == null || tenantId.isEmpty()) {
            return;
        }

        try {
            DatabaseReference taximeterRef = FirebaseDatabase.getInstance()
                    .getReference("tenants")
                    .child(tenantId)
                    .child("viajes")
                    .child(tripId)
                    .child("taximeter");

            // Calcular monto con descuento
            double originalAmount = result.amount;
            int discountPercentage = result.discount;
            // The discounted amount comes from TaximeterEntity using the original amount, the
            // discount percentage and the initial amount; both amounts are sent so readers need
            // not recompute.
            double discountedAmount = TaximeterEntity.calculateDiscountedAmount(
                originalAmount, discountPercentage, result.initialAmount
            );

            Map<String, Object> taximeterData = new HashMap<>();
            // Formatting with Locale.US and parsing back rounds to two decimals regardless of
            // device locale: 1500 metres becomes 1.5 km and an amount of 12.3456 becomes 12.35.
            taximeterData.put("amount", Double.parseDouble(String.format(Locale.US, "%.2f", originalAmount)));
            taximeterData.put("km", Double.parseDouble(String.format(Locale.US, "%.2f", (float) result.meters / 1000f)));
            taximeterData.put("meters", (long) result.meters);
            taximeterData.put("wait_time", result.seconds);
            taximeterData.put("max_speed", Double.parseDouble(String.format(Locale.US, "%.2f", result.speed)));
            // The server fills in its own time for last_update, so it does not depend on the
            // device clock.
            taximeterData.put("last_update", ServerValue.TIMESTAMP);
            // Información de descuento
            taximeterData.put("discount_percentage", discountPercentage);
            taximeterData.put("discounted_amount", Double.parseDouble(String.format(Locale.US, "%.2f", discountedAmount)));

            taximeterRef.updateChildren(taximeterData)
                    .addOnSuccessListener(aVoid -> Log.d(TAG, "Taximeter pushed with discount: " + discountPercentage + "%"))
                    .addOnFailureListener(e -> Log.e(TAG, "Failed to push taximeter data to Firebase", e));

        } catch (Exception e) {
            Log.e(TAG, "Error pushing taximeter to Firebase", e);
        }
    }

    // Update Taximeter para Firebase
    @SuppressLint("DefaultLocale")
    private void updateTaximeterServer(TaximeterEntity result) {
        JSONObject taximeter = new JSONObject();
        Calendar cal = Calendar.getInstance();

        try {
            taximeter.put("KM", String.format("%.2f", (float) result.meters / 1000f));
            taximeter.put("extras", "0,0");
            taximeter.put("hours", String.format("%s", cal.get(Calendar.HOUR_OF_DAY)));
            taximeter.put("max_speed", String.format("%.2f", result.speed));
            taximeter.put("meters", String.format("%d", (long) result.meters));
            taximeter.put("minutes", String.format("%s", cal.get(Calendar.MINUTE)));
            taximeter.put("price", String.format("%.2f", result.amount));
            taximeter.put("serial", mPrefsUtil.getTaxi());
            taximeter.put("state", "busy");
            taximeter.put("tariff", "0");
            taximeter.put("wait_time", String.format("%s", result.seconds));

            mPrefsUtil.updateTaximeterData(taximeter.toString());
            mPrefsUtil.updateTaximeterState("busy");
            Log.d(TAG, "updateTaximeterServer: " + taximeter.toString());

            pushTaximeterToFirebase(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the fare stream and clears the taximeter data, state and price preferences, but only
     * when a session is active; otherwise it returns at once and leaves those preferences as they
     * are. Called from most status branches and from onDestroy.
     */
    public synchronized void removeLocationFareUpdates() {
        if (!mFareTrackingActive) {
            return;  // Not tracking
        }
        // The flag is cleared before the client is released, so a status 2 arriving next can start
        // a fresh session.
        mFareTrackingActive = false;
        if (mFusedLocationFareClient != null) {
            mFusedLocationFareClient.removeLocationUpdates(mLocationFareCallback);
            mFusedLocationFareClient = null;
            mLocationFareCallback = null;
            mLocationFareRequest = null;
            mGpsLocationFilter = null;
        }

        mPrefsUtil.updateTaximeterData("");
        mPrefsUtil.updateTaximeterState("");
        mPrefsUtil.updateTaximeterPrice("");
    }
}
