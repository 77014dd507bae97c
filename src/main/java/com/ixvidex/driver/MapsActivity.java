/*
 * Runs the driver's main map screen. It first checks that the signed-in user owns the selected
 * vehicle. It then follows that vehicle's trips under viajes_moviles and redraws buttons, texts,
 * colors, markers and routes for each numeric status in updateUI. State changes go out through
 * callable Cloud Functions (callSwitchState, acceptTrip, rejectedTrip). The new state comes back
 * through mRideListener or through EventBus events, and both paths end in updateUI. Startup runs
 * in a fixed order: onCreate, checkDriverLogged, checkDriverCar, initUI, getMapAsync, onMapReady,
 * then onMapLoaded, which is the only place that starts location tracking and first attaches the
 * ride listener. PrefsUtil holds the shared state (status, trip id, local taximeter ride id,
 * connection flag), together with the local TaximeterLab records.
 */
package com.ixvidex.driver;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.ixvidex.driver.database.TaxiDB;
import com.ixvidex.driver.events.AmountEvent;
import com.ixvidex.driver.events.CenterMapEvent;
import com.ixvidex.driver.events.ConnectionEvent;
import com.ixvidex.driver.events.EventBadge;
import com.ixvidex.driver.events.LocationEvent;
import com.ixvidex.driver.events.MessageEvent;
import com.ixvidex.driver.events.StatusEvent;
import com.ixvidex.driver.events.ZelloEvent;
import com.ixvidex.driver.managers.GPSManager;
import com.ixvidex.driver.models.AlertOperator;
import com.ixvidex.driver.models.ConfigModel;
import com.ixvidex.driver.models.DeviceModel;
import com.ixvidex.driver.models.FareModel;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.rooms.TaximeterEntity;
import com.ixvidex.driver.rooms.TaximeterLab;
import com.ixvidex.driver.services.PermanentService;
import com.ixvidex.driver.ui.ThermometerView;
import com.ixvidex.driver.utils.DirectionsApi;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.utils.SoundManager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MapsActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        EasyPermissions.PermissionCallbacks,
        GPSManager.GpsStatusDetectorCallBack {

    private static final int RC_PERMISSIONS = 9001;
    private static final int RC_PERMISSIONS_TAXIPAY = 9002;
    private static final String TAG = MapsActivity.class.getSimpleName();
    private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Requested from onStart when the package checked by isTaxiPayInstalled is absent.
     * PERMISSIONS_TAXIPAY holds the same two permissions plus one more string and is used when
     * that package is present.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };
    private static final String[] PERMISSIONS_TAXIPAY = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            "com.example.taxipaydriver.data"
    };
    /**
     * Text handed to IconGenerator.makeIcon in addMarker and addMarkerDestination. The visible
     * marker content comes from the inflated user_marker view set just before that call.
     */
    String markerText;
    private PrefsUtil mPrefs;
    /**
     * Flips on each statusTicker pass while the driver is free and online, so the switcher
     * alternates between the searching and free messages every 5 seconds. updateUI sets it back to
     * true in statuses 1 and 2, so the next tick after a redraw shows the searching message.
     */
    private boolean isOnlineText = true;
    /**
     * Set once the map has rendered. onStart attaches mRideListener only when this is true, so on
     * the very first start the listener is attached by onMapLoaded, after the location client
     * exists.
     */
    private boolean isMapLoaded = false;
    /**
     * Keeps checkConnections from stacking a second no-internet dialog while one is showing. Both
     * dialog buttons and onDestroy reset it.
     */
    private boolean isConnectionDialogOpen = false;
    /**
     * Text saved from the switcher when the connection drops in any status other than free. The
     * empty string means nothing is saved, so the text is captured once when the connection drops
     * and restored once when it returns.
     */
    private String mLastStatusMessage = "";
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormatUpdate = new SimpleDateFormat("dd/MM/yyyy");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private NavigationView mNavigationView;
    /**
     * Timer for one pending occupy confirmation. Together with the dialog and Firestore
     * registration below, it is created by handlePendingOccupyConfirmation and torn down by
     * cancelPendingConfirmation, which always releases all of them together.
     */
    private CountDownTimer mPendingConfirmationTimer;
    private AlertDialog mPendingConfirmationDialog;
    private ListenerRegistration mConfirmationListener;
    /**
     * Becomes true only after a snapshot with status pending arrives in the current confirmation
     * cycle. Until then a rejected snapshot is ignored, so only the confirmed status or the timer
     * can end the wait.
     */
    private boolean mConfirmationListenerReady = false;
    private DrawerLayout mDrawer;
    private LinearLayout mBottomSheetMaps;
    private GoogleMap mGoogleMap;
    private Toolbar mToolbar;
    private BottomSheetBehavior mBottomSheetBehaviorMaps;
    private FloatingActionButton mOpenDrawer;
    private FloatingActionButton mMyLocation;
    private FloatingActionButton mNotifications;
    private FloatingActionButton mPanic;
    private FloatingActionButton mUpdateState;
    private FloatingActionButton mNavigate;
    private FloatingActionButton mZello;
    private ImageView mLeftButton;
    private ImageView mRightButton;
    private ExtendedFloatingActionButton mReject;
    private ExtendedFloatingActionButton mAccept;
    private ExtendedFloatingActionButton mStart;
    private ExtendedFloatingActionButton mFinalize;
    private Button mCall;
    private Button mChat;
    private Button mArrived;
    private TextSwitcher mStateDriverSwitcher;
    private RelativeLayout mActionLayout;
    private TextView mAddress;
    private TextView mDisableMessage;
    private TextView mRideId;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser mUser;
    private FirebaseFunctions mFunctions;
    private TextView mTextView;
    /**
     * Marker for the rider's pickup in status 4, or for the trip destination in status 2.
     * rideNavigate, rideCenterMap, the bottom-sheet callback and getLastLocation(true) all use its
     * position. Every updateUI case sets it back to null after clearing the map, and a non-null
     * value stops updateUI from adding a second marker.
     */
    private Marker mUserMarker;
    /**
     * Custom driver marker drawn while the camera follows the bearing. addCurrentLocationMarker
     * creates it on first use, and it is reset to null whenever updateUI clears the map.
     */
    private Marker currentLocationMarker;
    /**
     * Trip last delivered by mRideListener, with its database key copied into viaje_id. It is null
     * when the vehicle has no entry under viajes_moviles. Most ride* click handlers do nothing
     * while it is null.
     */
    private Trip mCurrentRide;
    private ValueEventListener mRideListener;
    private Vibrator mVibrator;
    private GPSManager mGPSManager;
    private LinearLayout mAddressLayout;
    private TableRow mButtons;
    private TextView mRideAmount;
    private TextView mRideDiscount;
    private TextView mRideKm;
    private TextView mRideMin;
    private TextView mRidePriceDetail;
    private TextView mDiscountMsj;
    private LinearLayout mRideAmountLayout;
    private LinearLayout mRidePiceDetailLayout;
    private TableRow mAmountRow;
    private ThermometerView mThermometerView;
    private TextView mThermometerLabel;
    private View mThermometerCard;
    private LinearLayout mThermometerLabelsContainer;
    private ImageView mThermometerExpandIndicator;
    /**
     * Starts true to match the 48x150 dp size that initUI applies. expandThermometer and
     * collapseThermometer check it first, so repeated gestures do not restart animations.
     */
    private boolean isThermometerExpanded = true;
    private GestureDetector mThermometerGestureDetector;
    /**
     * Firestore registration of the fare multiplier listener. It exists only for the tenant that
     * shows the thermometer and is removed in onDestroy.
     */
    private ListenerRegistration mMultiplierListener;

    /**
     * Probes for an installed package. PackageManager throws NameNotFoundException when the
     * package is absent, and that is turned into false. onStart uses the result to choose which
     * permission set to request.
     */
    private boolean isTaxiPayInstalled(PackageManager pm) {
        try {
            pm.getPackageInfo("com.example.taxipaydriver", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same package probe as isTaxiPayInstalled. initUI shows and wires the push-to-talk button
     * only when this returns true.
     */
    private boolean isZelloInstalled(PackageManager pm) {
        try {
            pm.getPackageInfo("com.loudtalks", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A trip counts as fixed price when its ride_detail has a price that is non-blank after
     * trimming. For example " 1500 " is fixed and "   " is not, and a null trip, detail or price
     * is never fixed. updateUI uses this to hide the taximeter amount during status 2.
     */
    private boolean isFixedPriceTrip(Trip trip) {
        if (trip == null) {
            return false;
        }
        return trip.getRide_detail() != null 
            && trip.getRide_detail().getPrice() != null 
            && !trip.getRide_detail().getPrice().trim().isEmpty();
    }

    /**
     * Checks the GPS provider specifically. A device with only network location turned on still
     * counts as disabled here, which makes onStart and the providers-changed receiver ask
     * mGPSManager to check again.
     */
    private boolean isGpsEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);

        return locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True only when every string in PERMISSIONS_TAXIPAY is granted.
     */
    private boolean hasLocationAndStoragePermissionsTaxiPay() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS_TAXIPAY);
    }

    private boolean hasLocationAndStoragePermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    /**
     * Requests the base permissions when any is missing, with the shared rationale text. After a
     * grant, EasyPermissions calls this method again; the check then passes and nothing more
     * happens.
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    public void initPermissionsTask() {
        Log.d(TAG, "initPermissionsTask()");
        if (!hasLocationAndStoragePermissions()) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS, PERMISSIONS);
        }
    }

    /**
     * Same flow as initPermissionsTask, but for the larger permission set and its own request
     * code.
     */
    @AfterPermissionGranted(RC_PERMISSIONS_TAXIPAY)
    public void initPermissionsTaskTaxiPay() {
        Log.d(TAG, "initPermissionsTaskTaxiPay()");
        if (!hasLocationAndStoragePermissionsTaxiPay()) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS_TAXIPAY, PERMISSIONS_TAXIPAY);
        }
    }

    /**
     * Set to true in updateUI only when a trip route polyline is drawn (statuses 2 and 4), and set
     * to false by every other case. Combined with the bearing preference, it makes new locations
     * move and rotate the camera instead of centering it.
     */
    private boolean isBearingEnable = false;

    // Runnable handler
    private Handler mHandler;
    /**
     * Runs on mHandler every 5 seconds. When the driver is free and online it alternates two
     * messages. When free and offline it shows the offline text. In any other status it only swaps
     * in the offline text and later restores what was shown. The finally block reschedules even if
     * a view access throws, so the loop ends only through stopRepeatingTask.
     */
    Runnable statusTicker = new Runnable() {
        @Override
        public void run() {
            try {
                if (mPrefs.getStatus() == 1) {
                    if (mPrefs.getConnection()) {
                        if (isOnlineText) {
                            mStateDriverSwitcher.setText("Buscando viajes");
                        } else {
                            mStateDriverSwitcher.setText("Estás libre");
                        }
                        isOnlineText = !isOnlineText;
                    } else {
                        mStateDriverSwitcher.setText("Estás sin conexión");
                    }
                } else {
                    if (!mPrefs.getConnection()) {
                        if (mLastStatusMessage.isEmpty()) {
                            // getCurrentView is the TextView the switcher factory made and is
                            // showing now. Its text is kept so the switcher can put it back once
                            // prefs report a connection again.
                            mLastStatusMessage = ((TextView) mStateDriverSwitcher.getCurrentView()).getText().toString();
                            mStateDriverSwitcher.setText("Estás sin conexión");
                        }
                    } else {
                        if (!mLastStatusMessage.isEmpty()) {
                            mStateDriverSwitcher.setText(mLastStatusMessage);
                            mLastStatusMessage = "";
                        }
                    }
                }
            } finally {
                mHandler.postDelayed(statusTicker, 5000);
            }
        }
    };

    /**
     * Registered in onStart and unregistered in onStop. When providers change and GPS is now off,
     * it asks mGPSManager to check again, which ends in onGpsSettingStatus.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            // matches treats the action as a regular expression in which each dot matches any
            // character, so the exact action string still passes.
            if (!intent.getAction().matches("android.location.PROVIDERS_CHANGED")) return;

            if (!isGpsEnabled(MapsActivity.this))
                mGPSManager.checkGpsStatus();
        }
    };

    // receiver
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        // Registered in onCreate for ACTION_TIME_TICK, which the system sends once a minute, and
        // unregistered in onDestroy. At three fixed times of day it shows the dismissible update
        // prompt when the installed version is below the required minimum and days remain before
        // the deadline.
        @Override
        public void onReceive(Context context, Intent intent) {
            Date date = new Date();
            String dateString = mDateFormat.format(date);

            // The formatted time is exactly HH:mm, so contains acts as equality. At 16:00 the
            // string "16:00" matches; at 16:01 it does not. Each qualifying minute gets one tick,
            // so the prompt appears at most once per matching minute.
            if (dateString.contains("08:00") || dateString.contains("16:00") || dateString.contains("02:00")) {
                // getCountOfDays gives the whole days left before the stored deadline, for example
                // 3 when the deadline is 3.4 days away. The prompt shows while the configured
                // number of days is greater than that count.
                if (mPrefs.getDaysToUpdate() > getCountOfDays()) {
                    if (mPrefs.getVersionMin() > getVersionCode()) {
                        dialogUpdate(mDateFormatUpdate.format(mPrefs.getTimestampUpdate()));
                    }
                }
            }
        }
    };

    /**
     * Triggered by a long press on the panic button. It waits 1 second, vibrates once for 100 ms,
     * and then writes the alert. The Handler posts to the looper of the thread that created it,
     * which is the main thread here.
     */
    private void onPanicBottom() {
        final Handler panic = new Handler();
        panic.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mVibrator != null) {
                    mVibrator.vibrate(new long[]{0, 100}, -1);
                }

                sendPanicAlert();
            }
        }, 1000);
    }

    /**
     * Sends the panic alert only if the my-location button is still pressed 2 seconds after this
     * call. A release before then only logs. The vibration pattern 0,100,100,100 means no delay,
     * then two 100 ms pulses with a 100 ms gap.
     */
    private void sendAlert() {

        // Delay of notification
        final Handler panic = new Handler();
        panic.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isPressed reads the button's pressed state at the moment the delayed task runs,
                // not when it was posted.
                if (mMyLocation.isPressed()) {
                    Log.d(TAG, "run: is pressed");
                    if (mVibrator != null) {
                        mVibrator.vibrate(new long[]{0, 100, 100, 100}, -1);
                    }
                    sendPanicAlert();
                } else {
                    Log.d(TAG, "run: is not pressed");
                }
            }
        }, 2000);
    }


    /**
     * Pushes a new auto-keyed child under antipanico with the driver's name and uid, the vehicle,
     * the stored token, the last stored coordinates and the device clock. Only success is handled:
     * it posts ZelloEvent(true), the same event the push-to-talk button posts on press.
     */
    private void sendPanicAlert() {
        mDatabase.child("antipanico").push()
                .setValue(new AlertOperator(
                        mUser.getDisplayName(),
                        mUser.getUid(),
                        mPrefs.getTaxi(),
                        mPrefs.getToken(),
                        mPrefs.getLatitude(),
                        mPrefs.getLongitude(),
                        System.currentTimeMillis()))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "¡Alerta enviada!");
                            EventBus.getDefault().post(new ZelloEvent(true));
                        }
                    }
                });
    }

    /**
     * Creates the shared helpers used by the rest of the class. mPrefs must come first because the
     * tenant is read from it. mDatabase points at tenants/<tenant>, so every later child path
     * written through it is relative to that tenant.
     */
    private void initInstances() {

        mPrefs = new PrefsUtil(this);
        mTaxiDB = new TaxiDB(this);
        mTaximeterLab = TaximeterLab.get(this);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference().child("tenants")
                .child(mPrefs.getTenant());
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mFunctions = FirebaseFunctions.getInstance();
        if (mPrefs.getFunctionsEmulatorOn()) {
            emulatorSettings();
        }

        SoundManager.initialize(this);
        mGPSManager = new GPSManager(this);

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Init Taxi-metro
        if (mPrefs.getRecordingOn()) {
            // A recording flag still set from before this activity started is cleared, so the
            // taximeter starts in the off state.
            mPrefs.updateRecordingOn(false);
        }
    }

    /**
     * Does nothing until onMapReady has stored the map. It applies the desaturated style, hides
     * the built-in compass, location button, zoom controls and map toolbar, and registers
     * onMapLoaded. The built-in location layer is enabled only when fine or coarse location is
     * granted, because setMyLocationEnabled throws SecurityException without either.
     */
    private void setDefaultMapSettings() {

        if (mGoogleMap != null) {

            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            try {
                boolean success = mGoogleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.style_map_desaturated));

                // setMapStyle returns false when the style JSON cannot be parsed, and the map
                // keeps its default look.
                if (!success) {
                    Log.e(TAG, "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Can't find style. Error: ", e);
            }
            // Set the map type back to normal.
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.getUiSettings().setCompassEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            // onMapLoaded fires after the first full render. Tracking and the ride listener start
            // there, so this registration drives the rest of startup.
            mGoogleMap.setOnMapLoadedCallback(this);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * A horizontal fling to the right expands the card and one to the left collapses it. A fling
     * that moves more vertically than horizontally is ignored. For example dx=-120 and dy=30
     * collapses an expanded card, while dx=40 and dy=90 does nothing. A single tap toggles the
     * state.
     */
    private void setupThermometerGestures() {
        mThermometerGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();

                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (diffX > 0 && !isThermometerExpanded) {
                            expandThermometer();
                            return true;
                        } else if (diffX < 0 && isThermometerExpanded) {
                            collapseThermometer();
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    toggleThermometer();
                    return true;
                }
            });

        // The card is made clickable so it consumes ACTION_DOWN even though the detector returns
        // false for it, since SimpleOnGestureListener.onDown returns false by default. Without
        // that, the later move and up events would not reach the listener, and flings and taps
        // would go undetected.
        mThermometerCard.setClickable(true);
        mThermometerCard.setOnTouchListener((v, event) -> {
                if (mThermometerGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            });
    }

    /**
     * Picks collapse or expand from the current flag.
     */
    private void toggleThermometer() {
        if (isThermometerExpanded) {
            collapseThermometer();
        } else {
            expandThermometer();
        }
    }

    /**
     * Shows the labels and fades them in over 200 ms, turns the indicator to 180 degrees over 300
     * ms, and grows the view to 48x150 dp. The view is switched to its expanded drawing before the
     * size animation starts.
     */
    private void expandThermometer() {
        if (isThermometerExpanded) return;
        isThermometerExpanded = true;

        mThermometerView.setExpanded(true);
        mThermometerLabelsContainer.setVisibility(View.VISIBLE);
        mThermometerLabelsContainer.setAlpha(0f);
        mThermometerLabelsContainer.animate()
            .alpha(1f)
            .setDuration(200)
            .start();
        mThermometerExpandIndicator.animate().rotation(180).setDuration(300).start();
        animateThermometerSize(48, 150);
    }

    /**
     * The labels fade out over 200 ms. Only withEndAction then hides them and switches the view to
     * its collapsed drawing, so the labels stay on screen during the fade. The view shrinks to
     * 24x150 dp at the same time.
     */
    private void collapseThermometer() {
        if (!isThermometerExpanded) return;
        isThermometerExpanded = false;

        mThermometerLabelsContainer.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction(() -> {
                    mThermometerLabelsContainer.setVisibility(View.GONE);
                    mThermometerView.setExpanded(false);
                })
            .start();
        mThermometerExpandIndicator.animate().rotation(0).setDuration(300).start();
        animateThermometerSize(24, 150);
    }

    /**
     * Interpolates from the current pixel size to the target given in dp. On a screen with density
     * 2.0, expanding from 48 px wide targets 96 px, and at progress 0.5 the width is
     * 48 + 48 * 0.5 = 72 px. The height stays at 150 dp in both directions.
     */
    private void animateThermometerSize(int widthDp, int heightDp) {
        int startWidth = mThermometerView.getWidth();
        int startHeight = mThermometerView.getHeight();

        int toWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
        int toHeight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            int newWidth = (int) (startWidth + (toWidth - startWidth) * progress);
            int newHeight = (int) (startHeight + (toHeight - startHeight) * progress);

            // The cast requires the view's parent to be a LinearLayout. Each frame sets the
            // modified params again, which requests a new layout pass.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mThermometerView.getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
            mThermometerView.setLayoutParams(params);
        });
        animator.start();
    }

    /**
     * Listens to one fixed agreed-fare document and feeds its rate_multiplier_oeste_x into the
     * thermometer. initUI calls this only for that same tenant. A missing field leaves the
     * thermometer as it was, and a value of any type other than Double, Long or Float applies 1.0.
     */
    private void setupMultiplierListener() {
        mMultiplierListener = getFirestore()
            .collection("tenants")
            .document("remisoeste")
            .collection("agreed-fare")
            .document("current")
            .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                    // On a listener error the multiplier already on screen stays.
                    if (e != null) {
                        Log.e(TAG, "Error listening to multiplier changes", e);
                        return;
                    }

                    if (snapshot != null && snapshot.exists()) {
                        Object multiplierObj = snapshot.get("rate_multiplier_oeste_x");
                        float multiplier = 1.0f;

                        if (multiplierObj != null) {
                            // Firestore returns whole numbers as Long and decimals as Double, so
                            // both are converted. A stored 2 arrives as Long 2 and becomes 2.0f.
                            if (multiplierObj instanceof Double) {
                                multiplier = ((Double) multiplierObj).floatValue();
                            } else if (multiplierObj instanceof Long) {
                                multiplier = ((Long) multiplierObj).floatValue();
                            } else if (multiplierObj instanceof Float) {
                                multiplier = (Float) multiplierObj;
                            }

                            final float finalMultiplier = multiplier;
                            Log.d(TAG, "Multiplier from Firestore: " + finalMultiplier);

                            // The view update is posted to the UI thread before both the view and
                            // the label change.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mThermometerView.setMultiplier(finalMultiplier);
                                    updateThermometerLabel(finalMultiplier);
                                }
                            });
                        }
                    }
                }
            });
    }

    /**
     * Maps the multiplier to a label and color using exact float comparison. For example 0.9 gives
     * BAJA in green, 1.0 gives NORMAL in yellow, and 1.05 gives ALTA in red. It returns early
     * until initUI has found the label view.
     */
    private void updateThermometerLabel(float multiplier) {
        if (mThermometerLabel == null) return;

        String label;
        int colorRes;

        if (multiplier < 1.0f) {
            label = "BAJA";
            colorRes = R.color.colorGreen;
        } else if (multiplier == 1.0f) {
            label = "NORMAL";
            colorRes = R.color.colorYellow;
        } else {
            label = "ALTA";
            colorRes = R.color.colorRed;
        }

        mThermometerLabel.setText(label);
        mThermometerLabel.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * Builds the auth and ride listeners without attaching them. onStart, onStop and onMapLoaded
     * attach and detach them.
     */
    private void initListeners() {

        // Firebase calls this when it is registered in onStart and again on each sign-in change,
        // so the vehicle ownership check runs on every start. A null user sends the driver to
        // login and closes this screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                mUser = firebaseAuth.getCurrentUser();
                if (mUser == null) {
                    startActivity(new Intent(MapsActivity.this, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    // Validate driver in database
                    checkDriverDatabase();
                }
            }
        };


        // Reads viajes_moviles/<taxi>, which has one child per trip assigned to the vehicle. The
        // loop keeps the last child, so with two entries only the later one in key order is shown,
        // and its key is stored as viaje_id. When there are no children, the trip is cleared and
        // the screen is redrawn from the status stored in prefs.
        mRideListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        mCurrentRide = data.getValue(Trip.class);
                        if (mCurrentRide != null) {
                            mCurrentRide.setViaje_id(data.getKey());
                            mTaxiDB.insertViaje(mCurrentRide, data.getKey(), mUser.getUid());
                        }
                    }
                    // The redraw follows the trip's own estado; for example 3 shows the accept and
                    // reject buttons for an offer.
                    if (mCurrentRide != null)
                        updateUI(mCurrentRide.getEstado());
                } else {
                    mCurrentRide = null;
                    updateUI(mPrefs.getStatus());
                    Log.d(TAG, "onDataChange(): Sin viajes");
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(TAG, "onCancelled()");
            }
        };

    }

    /**
     * Called from onStart and on every ConnectionEvent. It opens the no-internet dialog only when
     * prefs report no connection and no such dialog is open.
     */
    private void checkConnections() {
        if (!mPrefs.getConnection() && !isConnectionDialogOpen) {
            buildAlertMessageNoInternet();
        }
    }

    /**
     * Loads the driver app configuration from Cloud Firestore.
     */
    private void checkConfig() {

        // Reads tenants/<tenant>/config/driver_app once. check_rider_location decides whether
        // canOccupy measures distance. meters_to_occupy is stored only while that check is on, so
        // any previously stored value stays otherwise. check_device starts the single-device
        // check. A missing document changes nothing.
        getFirestore()
                .collection("tenants")
                .document(mPrefs.getTenant())
                .collection("config")
                .document("driver_app")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                ConfigModel configModel = document.toObject(ConfigModel.class);
                                Log.d(TAG, "ConfigModel: " + configModel.toString());
                                mPrefs.updateCheckRiderLocation(configModel.isCheck_rider_location());

                                if (mPrefs.getCheckRiderLocation())
                                    mPrefs.updateMetersToOccupy(configModel.getMeters_to_occupy());
                                if (configModel.isCheck_device()) {
                                    checkDevice();
                                }

                            } else {
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            // A failed read hides the progress dialog here. On success,
                            // checkDevice or checkDriverDatabase already hid it.
                            hideProgressDialog();
                            Log.d(TAG, "get failed with ", task.getException());
                        }
                    }
                });

    }

    /**
     * Reads users/<uid>/device once. With no device entry the driver is signed out. With one, the
     * stored instanceId is compared with this installation's id from getInstanceId, and a mismatch
     * signs out. A null stored id or a failed id lookup keeps the session.
     */
    private void checkDevice() {

        // get device info
        getDatabase().child("users").child(mUser.getUid()).child("device").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                hideProgressDialog();
                if (dataSnapshot.hasChildren()) {
                    DeviceModel deviceModel = dataSnapshot.getValue(DeviceModel.class);
                    getInstanceId(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // Both conditions must hold before comparing; a failed lookup is
                            // treated as no mismatch.
                            if (task.isSuccessful() && deviceModel.getInstanceId() != null) {
                                if (!deviceModel.getInstanceId().equals(task.getResult())) { // registered on another device
                                    signOut();
                                }
                            }
                        }
                    });

                } else {
                    signOut();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                hideProgressDialog();
                Log.d(TAG, "onCancelled: checkDevice()");
            }
        });
    }

    /**
     * Needs a signed-in user plus a stored tenant and API key. If any is missing, the login screen
     * replaces this one before the UI is built, so the views stay unset.
     */
    private void checkDriverLogged() {
        if (mUser != null &&
                !mPrefs.getTenant().isEmpty() &&
                !mPrefs.getApiKey().isEmpty()) {
            checkDriverCar();
        } else {
            startActivity(new Intent(MapsActivity.this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * Without a selected vehicle, the vehicle picker replaces this screen. Otherwise the
     * background service is started if not already running, the messaging topics are subscribed,
     * and only then is the UI built.
     */
    private void checkDriverCar() {
        if (mPrefs.getTaxi().isEmpty()) {
            Intent intent = new Intent(this, VehiclesActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {

            // From API 26 a service started from here has to be started as a foreground service,
            // so startForegroundService is used. The service must then call startForeground soon
            // after it starts.
            if (!IxvidexApp.isServiceRunning(this, PermanentService.class)) {
                // Check for Android version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(getApplicationContext(), PermanentService.class);
                    getApplicationContext().startForegroundService(serviceIntent);

                } else {
                    Intent serviceIntent = new Intent(getApplicationContext(), PermanentService.class);
                    getApplicationContext().startService(serviceIntent);
                }
            }

            // Subscribes to one topic with the chofer_ prefix and one with the drivers_ prefix for
            // the tenant, the bare tenant, the shared ixvidex topic, and <taxi>_<tenant> for this
            // vehicle. The sign-out paths unsubscribe only the per-vehicle topic and the
            // <uid>_<tenant> topic.
            FirebaseMessaging.getInstance().subscribeToTopic("chofer_" + mPrefs.getTenant());
            FirebaseMessaging.getInstance().subscribeToTopic("drivers_" + mPrefs.getTenant());
            FirebaseMessaging.getInstance().subscribeToTopic(mPrefs.getTenant());
            FirebaseMessaging.getInstance().subscribeToTopic("ixvidex");
            FirebaseMessaging.getInstance().subscribeToTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());

            initUI();
        }
    }

    /**
     * Reads who owns moviles/<taxi>/choferUid once. Another uid unsubscribes and signs out
     * locally. This user's uid continues to checkConfig. An empty or null value claims the vehicle
     * through updateDriver. A missing node signs out. FirebaseAuth.signOut then makes the auth
     * listener open the login screen.
     */
    private void checkDriverDatabase() {
        mDatabase.child("moviles").child(mPrefs.getTaxi()).child("choferUid")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        hideProgressDialog();
                        if (dataSnapshot.exists()) {
                            String uid = dataSnapshot.getValue(String.class);
                            Log.d(TAG, "onDataChange: uid: " + uid);
                            if (uid != null && !uid.isEmpty()) {
                                if (!uid.equals(mUser.getUid())) {
                                    FirebaseMessaging.getInstance()
                                            .unsubscribeFromTopic(mUser.getUid() + "_" + mPrefs.getTenant());
                                    FirebaseMessaging.getInstance()
                                            .unsubscribeFromTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());
                                    FirebaseAuth.getInstance().signOut();
                                } else {
                                    // Load the app configuration
                                    checkConfig();
                                }
                            } else {
                                // The vehicle is unowned, so this user claims it.
                                updateDriver();
                            }
                        } else {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(mUser.getUid() + "_" + mPrefs.getTenant());
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());
                            FirebaseAuth.getInstance().signOut();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        hideProgressDialog();
                        Log.d(TAG, "onCancelled: checkDriverDatabase()");
                    }
                });
    }

    /**
     * Requests high-accuracy locations every 1000 ms and accepts them as often as every 850 ms.
     * These feed onNewLocation and the camera that follows the bearing.
     */
    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(850);
    }

    /**
     * Must exist before onStart runs the ticker, which is why onCreate calls this.
     */
    private void initHandler() {
        mHandler = new Handler();
    }

    /**
     * Runs the ticker once right away. It then reschedules itself every 5 seconds until
     * stopRepeatingTask removes the pending callback.
     */
    private void startRepeatingTask() {
        statusTicker.run();
    }

    private void stopRepeatingTask() {
        mHandler.removeCallbacks(statusTicker);
    }

    /**
     * Must run after setContentView and before onStart uses mChat, mNavigationView and the
     * switcher. It finds the views, wires the clicks, hides the bottom sheet and requests the map
     * asynchronously, so mGoogleMap stays null until onMapReady.
     */
    private void initUI() {
        mDrawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // The emulator settings entry is always hidden from the drawer.
        mNavigationView.getMenu().findItem(R.id.nav_emulator).setVisible(false);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // Until the map arrives in onMapReady, the map code in updateUI and elsewhere is
            // skipped through its null checks.
            mapFragment.getMapAsync(this);
        }

        // init bottom sheet
        mBottomSheetMaps = findViewById(R.id.bottom_sheet_maps);
        mBottomSheetBehaviorMaps = BottomSheetBehavior.from(mBottomSheetMaps);
        mBottomSheetBehaviorMaps.setHideable(true);
        // The sheet starts hidden. updateUI collapses or expands it once a status is known.
        mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_HIDDEN);

        mLeftButton = findViewById(R.id.left_button);
        mRightButton = findViewById(R.id.right_button);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideDetails();
            }
        });

        mMyLocation = findViewById(R.id.myLocationButton);
        mNotifications = findViewById(R.id.notificationButton);
        mPanic = findViewById(R.id.panicButton);
        mUpdateState = findViewById(R.id.updateStateButton);
        mOpenDrawer = findViewById(R.id.openDrawerButton);
        mOpenDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        mNavigate = findViewById(R.id.navigateButton);
        mNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideNavigate();
            }
        });
        mReject = findViewById(R.id.rejectButton);
        mReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideReject();
            }
        });
        mRideAmount = findViewById(R.id.rideInfo);
        mRidePriceDetail = findViewById(R.id.rideDetailPrice);
        mRideKm = findViewById(R.id.kmText);
        mRideMin = findViewById(R.id.minText);
        mRideDiscount = findViewById(R.id.discountText);
        mRideAmountLayout = findViewById(R.id.rideInfoCard);
        mRidePiceDetailLayout = findViewById(R.id.rideDetailCard);
        mAccept = findViewById(R.id.acceptButton);
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideAccept();
            }
        });
        mStart = findViewById(R.id.startButton);
        mCall = findViewById(R.id.callButton);
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideArrived();
            }
        });
        mFinalize = findViewById(R.id.finalizeButton);
        mFinalize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideFinalize();
            }
        });
        mChat = findViewById(R.id.chatButton);
        mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideChat();
            }
        });
        mArrived = findViewById(R.id.arrivedButton);
        mArrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideArrivedPush();
            }
        });
        mStateDriverSwitcher = findViewById(R.id.textSwitcher);
        mActionLayout = findViewById(R.id.actionLayout);
        mActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBSBState();
            }
        });
        mAddressLayout = findViewById(R.id.address_layout);
        mAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideCenterMap();
            }
        });
        mAddress = findViewById(R.id.address);
        mRideId = findViewById(R.id.rideNumberId);
        mDisableMessage = findViewById(R.id.disableText);
        mButtons = findViewById(R.id.button_row);
        mDiscountMsj = findViewById(R.id.discountMsj);
        mAmountRow = findViewById(R.id.amount_row);
        mThermometerView = findViewById(R.id.thermometerView);
        mThermometerLabel = findViewById(R.id.thermometerLabel);
        mThermometerCard = findViewById(R.id.thermometerCard);
        mThermometerLabelsContainer = findViewById(R.id.thermometerLabelsContainer);
        mThermometerExpandIndicator = findViewById(R.id.thermometerExpandIndicator);

        // Starts at the neutral 1.0 so the label reads NORMAL before any Firestore value arrives.
        mThermometerView.setMultiplier(1.0f);
        updateThermometerLabel(1.0f);

        mThermometerView.setOnMultiplierChangeListener(new ThermometerView.OnMultiplierChangeListener() {
            @Override
            public void onMultiplierChanged(float multiplier) {
                Log.d(TAG, "Multiplier changed: " + multiplier);
                updateThermometerLabel(multiplier);
            }
        });

        setupThermometerGestures();

        // The thermometer card and its Firestore listener exist only for this tenant; every other
        // tenant gets the card hidden. post runs the initial 48x150 dp sizing after the view has
        // been attached, matching isThermometerExpanded starting as true.
        if ("remisoeste".equals(mPrefs.getTenant())) {
            mThermometerCard.setVisibility(View.VISIBLE);
            mThermometerView.post(new Runnable() {
                @Override
                public void run() {
                    int initialWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                    int initialHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams initParams = (LinearLayout.LayoutParams) mThermometerView.getLayoutParams();
                    initParams.width = initialWidth;
                    initParams.height = initialHeight;
                    mThermometerView.setLayoutParams(initParams);
                }
            });
            // Starts the live multiplier listener, which keeps overwriting the neutral start
            // value.
            setupMultiplierListener();
        } else {
            mThermometerCard.setVisibility(View.GONE);
        }


        // Logs each state. On every state change except SETTLING, if a pickup or destination
        // marker exists, getLastLocation(true) refits the camera to that marker and the driver at
        // the new sheet position.
        mBottomSheetBehaviorMaps.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        Log.d(TAG, "STATE_COLLAPSED:");
                        break;
                    }
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        Log.d(TAG, "STATE_DRAGGING:");
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Log.d(TAG, "STATE_EXPANDED:");
                        break;

                    }
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        Log.d(TAG, "STATE_HIDDEN:");
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING: {
                        Log.d(TAG, "STATE_SETTLING:");
                        break;
                    }
                }

                // Dragging also counts, so the camera refits at the start of a drag as well as
                // when the sheet settles.
                if (newState != BottomSheetBehavior.STATE_SETTLING && mUserMarker != null)
                    getLastLocation(true);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The padding grows with the slide (see setMapPadding). The left arrow turns from
                // 0 degrees when collapsed (offset 0) to 180 degrees when expanded (offset 1).
                setMapPadding(slideOffset, mBottomSheetMaps.getHeight(), getResources().
                        getDimension(R.dimen.bottom_status_bar_height));
                setLeftButtonRotation(slideOffset * 180);
            }
        });

        // Centers on the driver, or follows with rotation when bearing mode is on.
        mMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLastLocation(false);
            }
        });

        mNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapsActivity.this, NotificationActivity.class));
            }
        });

        mPanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap only explains the gesture; the alert itself needs a long press.
                toolTipFAB(mPanic, "Mantener presionado para enviar alerta de pánico");
            }
        });

        // Returning true marks the long press as handled, so the tap tooltip does not also appear.
        mPanic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onPanicBottom();
                return true;
            }
        });

        // A tap switches between free (1) and occupied (2) through switchState, passing the stored
        // trip id, which is empty when there is no app trip. In status 7 it only shows a hint.
        // Without a connection it shows a toast and changes nothing.
        mUpdateState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrefs.getStatus() == 7) {
                    toolTipFAB(mUpdateState, "Mantener presionado para pasar a libre o desconectado");
                } else if (mPrefs.getStatus() == 1) {
                    if (mPrefs.getConnection()) {
                        switchState(mPrefs.getTrip(), 2, false);
                    } else {
                        Toast.makeText(MapsActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                    }
                } else if (mPrefs.getStatus() == 2) {
                    if (mPrefs.getConnection()) {
                        switchState(mPrefs.getTrip(), 1, false);
                    } else {
                        Toast.makeText(MapsActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // A long press switches between free (1) and disconnected (7). From occupied (2) it only
        // warns that the driver must be free first. Returning true keeps the tap handler from also
        // firing.
        mUpdateState.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mPrefs.getStatus() == 7) {
                    if (mPrefs.getConnection()) {
                        switchState(mPrefs.getTrip(), 1, false);
                    } else {
                        Toast.makeText(MapsActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                    }
                } else if (mPrefs.getStatus() == 1) {
                    if (mPrefs.getConnection()) {
                        switchState(mPrefs.getTrip(), 7, false);
                    } else {
                        Toast.makeText(MapsActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                    }
                } else if (mPrefs.getStatus() == 2) {
                    toolTipFAB(mUpdateState, "Debe estar libre para desconectarse");
                }
                return true;
            }
        });

        // The switcher calls this factory once for each of its two children, so mTextView ends up
        // pointing at the second one. setText writes into the hidden child and then shows it.
        mStateDriverSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // create new textView and set the properties like color, size etc
                mTextView = new TextView(MapsActivity.this);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                mTextView.setTextColor(Color.WHITE);
                mTextView.setTypeface(Typeface.DEFAULT_BOLD);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setMaxLines(1);
                mTextView.setEllipsize(TextUtils.TruncateAt.END);
                mTextView.setText("Cargando...");

                return mTextView;
            }
        });
        // Zello
        if (isZelloInstalled(this.getPackageManager())) {
            mZello = findViewById(R.id.zelloButton);
            mZello.show();
            // Push-to-talk: ACTION_DOWN posts ZelloEvent(true) and ACTION_UP posts
            // ZelloEvent(false). Returning true consumes the whole gesture, so no click is
            // performed.
            mZello.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        EventBus.getDefault().post(new ZelloEvent(true));

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        EventBus.getDefault().post(new ZelloEvent(false));
                    }

                    return true;
                }
            });
        }

    }

    /**
     * Shows a tooltip above the given button that hides itself after 2.25 seconds.
     */
    private void toolTipFAB(FloatingActionButton view, String message) {
        ViewTooltip
                .on(this, view)
                .autoHide(true, 2250)
                .color(getResources().getColor(R.color.colorSecondary))
                .textColor(Color.WHITE)
                .corner(20)
                .position(ViewTooltip.Position.TOP)
                .text(message)
                .show();
    }

    /**
     * Asks the server to move the vehicle, and the trip when rideId is non-empty, to status, for
     * example 2 to occupy or 1 to free. With signOut true, any data reply ends in signOut instead
     * of local updates. A reply may instead require passenger confirmation. The success paths here
     * never call updateUI, so the screen changes when the ride listener or a StatusEvent reports
     * the new status. The error paths and a false result redraw from the status stored in prefs.
     */
    private void switchState(final String rideId, final int status, final boolean signOut) {

        showProgressDialog(getString(R.string.progress_update_status));
        callSwitchState(rideId, status)
                .addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                    @Override
                    public void onComplete(@NonNull Task<Map<String, Object>> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "onComplete: " + String.valueOf(task.getResult()));
                            Map<String, Object> result = task.getResult();
                            // The function replies with either a data map or an error map at the
                            // top level.
                            final Map data = (Map) result.get("data");
                            final Map error = (Map) result.get("error");
                            if (data != null) {
                                if (signOut) {
                                    signOut();
                                } else {
                                    boolean viaje = (boolean) data.get("result");
                                    Boolean pendingConfirmation = (Boolean) data.get("pending_confirmation");

                                    // Handle pending_confirmation response
                                    if (pendingConfirmation != null && pendingConfirmation) {
                                        hideProgressDialog();
                                        // Defaults used when the server omits these values: 60
                                        // seconds to wait and 0 meters.
                                        Number expiresIn = (Number) data.get("expires_in");
                                        Number distanceMeters = (Number) data.get("distance_meters");
                                        handlePendingOccupyConfirmation(rideId, status,
                                            expiresIn != null ? expiresIn.intValue() : 60,
                                            distanceMeters != null ? distanceMeters.intValue() : 0);
                                        return;
                                    }

                                    if (viaje) {
                                        Log.d(TAG, "onComplete: result: " + viaje);
                                        switch (status) {
                                            case 1:


                                                // Ending a trip (status 1). With the taximeter on
                                                // and no fixed price, the ticket screen opens for
                                                // the trip id, or for the local ride id when no app
                                                // trip exists. Otherwise the matching local
                                                // taximeter record is deleted. The fixed-price flag
                                                // comes from prefs, where onAcceptClicked stored it
                                                // at accept time.
                                                boolean isFixedPriceTrip = mPrefs.getTripFixedPrice();

                                                // Check if the taximeter was used
                                                if (mPrefs.getTaximeterOn() && !isFixedPriceTrip) {

                                                    // Check if was comes from Firebase or from sqlite
                                                    if (rideId.isEmpty()) {
                                                        // Did come from SqLite
                                                        if (!mPrefs.getLocalRide().isEmpty()) {

                                                            Intent intent = new Intent(MapsActivity.this, TicketActivity.class);
                                                            intent.putExtra("rideId", mPrefs.getLocalRide());
                                                            startActivity(intent);

                                                        }

                                                    } else {

                                                        Intent intent = new Intent(MapsActivity.this, TicketActivity.class);
                                                        intent.putExtra("rideId", rideId);
                                                        startActivity(intent);
                                                    }

                                                } else {
                                                    // Removing sqlite ride data

                                                    if (rideId.isEmpty()) {
                                                        // Did come from SqLite
                                                        if (!mPrefs.getLocalRide().isEmpty()) {

                                                            TaximeterEntity entity = mTaximeterLab.getRide(mPrefs.getLocalRide());

                                                            if (entity != null) {
                                                                mTaximeterLab.deleteRide(entity);
                                                            }
                                                        }

                                                    } else {

                                                        TaximeterEntity entity = mTaximeterLab.getRide(rideId);

                                                        if (entity != null) {
                                                            mTaximeterLab.deleteRide(entity);
                                                        }
                                                    }
                                                }

                                                // Clears the trip id, the fixed-price flag and the
                                                // local ride id. The next occupancy then starts
                                                // clean, and onAcceptClicked will accept a new trip.
                                                mPrefs.updateTrip("");
                                                mPrefs.updateTripFixedPrice(false);
                                                mPrefs.updateLocalRide("");
                                                mRideAmount.setText("");
                                                mRideKm.setText("0");
                                                mRideMin.setText("0");
                                                mRideDiscount.setText("0");


                                                // Recenters on the driver, or follows in bearing
                                                // mode.
                                                getLastLocation(false);

                                                break;
                                            case 2:
                                                // Taximeter
                                                Map fareParams = (Map) data.get("fare_params");
                                                // Occupying (status 2). fare_params from the server
                                                // seed the local taximeter record; when it is
                                                // absent, no local record is created.
                                                Log.d(TAG, "DISCOUNT_DEBUG: fareParams received: " + (fareParams != null ? fareParams.toString() : "null"));
                                                if (fareParams != null) {
                                                    Log.d(TAG, "DISCOUNT_DEBUG: discount_rate in params: " + fareParams.get("discount_rate"));
                                                    // A fresh UUID is stored as the local ride id on
                                                    // every occupancy, even when a trip id exists.
                                                    // updateUI looks up the trip id first and falls back
                                                    // to this one.
                                                    String localRideId = UUID.randomUUID().toString();

                                                    mPrefs.updateLocalRide(localRideId);

                                                    FareModel fareModel = new FareModel(fareParams);

                                                    Log.d(TAG, "DISCOUNT_DEBUG: FareModel discountRate: " + fareModel.getDiscountRate());

                                                    TaximeterEntity entity;
                                                    // The record is keyed by the trip id when there is
                                                    // one, and by the local UUID otherwise. These are
                                                    // the same keys the status-1 branch and updateUI
                                                    // look up.
                                                    if (rideId != null && !rideId.isEmpty()) {
                                                        entity = new TaximeterEntity(rideId, fareModel);
                                                    } else {
                                                        entity = new TaximeterEntity(localRideId, fareModel);
                                                    }

                                                    Log.d(TAG, "DISCOUNT_DEBUG: TaximeterEntity discount: " + entity.discount);

                                                    // Set entity details
                                                    double initialAmount = fareModel.getInitialAmount();
                                                    int discount = fareModel.getDiscountRate();
                                                    // The starting amount is initialAmount, passed as
                                                    // both the current and the initial amount with the
                                                    // server's discount rate.
                                                    double discountedAmount = TaximeterEntity.calculateDiscountedAmount(
                                                        initialAmount,
                                                        discount,
                                                        initialAmount
                                                    );

                                                    mRideAmount.setText(String.format("%.2f", discountedAmount));
                                                    mRideKm.setText("0");
                                                    mRideMin.setText("0");
                                                    mRideDiscount.setText(String.format("%s", discount));

                                                    // Adds the record only if none exists under that id.
                                                    // A repeated occupy reply for the same trip
                                                    // therefore keeps the values already accumulated.
                                                    if (mTaximeterLab.getRide(entity.id) == null)
                                                        mTaximeterLab.addRide(entity);

                                                    // Writes starting values under the trip in the
                                                    // database. That method returns early for an empty
                                                    // rideId, a disabled taximeter or a fixed price.
                                                    pushInitialTaximeterToFirebase(rideId, entity);
                                                }
                                                // Posts a LocationEvent with coordinates 0,0 and
                                                // both flags false to the EventBus subscribers.
                                                EventBus.getDefault().post(new LocationEvent(new LatLng(0, 0), false, false));
                                                break;
                                        }
                                    } else {
                                        // Refused without a message: the screen is redrawn from
                                        // the status stored in prefs.
                                        updateUI(mPrefs.getStatus());
                                    }
                                }

                            } else if (error != null) {
                                // A server-side refusal comes with a message, which is shown as
                                // is. The screen is then redrawn from the status still stored in
                                // prefs.
                                String message = (String) error.get("message");
                                Toast.makeText(MapsActivity.this, message, Toast.LENGTH_LONG).show();
                                updateUI(mPrefs.getStatus());

                            }

                        } else {
                            Exception e = task.getException();

                            // A failed call shows the FirebaseFunctionsException code name, for
                            // example Error: DEADLINE_EXCEEDED after the 60-second timeout. Any
                            // other exception shows a generic retry message.
                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ffe.getCode();
                                e.printStackTrace();
                                Toast.makeText(MapsActivity.this, String.format("Error: %s", code.name()), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MapsActivity.this, "Error al actualizar estado. Reintentar", Toast.LENGTH_LONG).show();
                            }
                            updateUI(mPrefs.getStatus());
                        }
                    }
                });


    }

    /**
     * Shown by rideArrived when the driver is farther from the pickup than getMetersToOccupy. The
     * message formats that meter value, and the only button closes the dialog without changing the
     * status.
     */
    private void showDialogOccupy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the Alert Dialog message
        builder.setMessage(String.format(
                getString(R.string.aviso_ocupar), mPrefs.getMetersToOccupy())).setTitle(getString(R.string.question_subio_pasajero)).setCancelable(false)
                .setPositiveButton(getString(R.string.si_subio), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Redraws the screen for a numeric status: 1 free, 2 occupied or trip in progress, 3 offer
     * awaiting accept or reject, 4 heading to the pickup, 7 disconnected, 12 disabled. Any other
     * value only hides the progress dialog. Each case clears the map and both markers, then
     * rebuilds what that status needs. If neither location permission is granted, a case returns
     * right after clearing the map and skips the rest of its work.
     */
    private void updateUI(int status) {
        hideProgressDialog();
        switch (status) {
            case 1:
                isBearingEnable = false;
                mUpdateState.show();
                mNavigate.hide();
                mReject.hide();
                mRideAmountLayout.setVisibility(View.GONE);
                mRidePiceDetailLayout.setVisibility(View.GONE);
                mAccept.hide();
                mStart.hide();
                mCall.setVisibility(View.GONE);
                mFinalize.hide();
                mStateDriverSwitcher.setText("Estás libre");
                // Restarts the ticker's alternation on the searching message.
                isOnlineText = true;
                mAddressLayout.setVisibility(View.GONE);
                mAddress.setText("");
                mRideId.setText("");
                mDisableMessage.setVisibility(View.GONE);
                mButtons.setVisibility(View.GONE);
                mAmountRow.setVisibility(View.GONE);
                mDiscountMsj.setVisibility(View.GONE);
                mDiscountMsj.setText("");
                mRightButton.setVisibility(View.INVISIBLE);
                if (mGoogleMap != null) {

                    // Clearing removes every marker and polyline, so both marker fields must be
                    // reset to null with it.
                    mGoogleMap.clear();
                    // Start a new marker
                    mUserMarker = null;
                    currentLocationMarker = null;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mGoogleMap.setMyLocationEnabled(true);
                }
                mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_COLLAPSED);
                updateDefaultColor();
                applyStatusColor(getResources().getColor(R.color.colorSecondary));
                break;
            case 2:
                // Occupied (status 2). The running amount shows only when the taximeter is on and
                // the trip has no fixed price. Otherwise a discount line appears when the trip
                // carries one, for example descuento 15 gives "15% DE DESCUENTO".
                boolean isFixedPriceTrip = isFixedPriceTrip(mCurrentRide);
                
                if (mPrefs.getTaximeterOn() && !isFixedPriceTrip) {
                    mRideAmountLayout.setVisibility(View.VISIBLE);
                    mAmountRow.setVisibility(View.VISIBLE);
                    mDiscountMsj.setVisibility(View.GONE);
                    mDiscountMsj.setText("");
                } else {
                    mRideAmountLayout.setVisibility(View.GONE);
                    mAmountRow.setVisibility(View.GONE);
                    if (mCurrentRide != null && mCurrentRide.getDescuento() > 0) {
                        mDiscountMsj.setVisibility(View.VISIBLE);
                        mDiscountMsj.setText(String.format(
                                "%s%% DE DESCUENTO",
                                mCurrentRide.getDescuento()
                        ));
                    } else {
                        mDiscountMsj.setVisibility(View.GONE);
                        mDiscountMsj.setText("");
                    }
                }

                // Restores the last amount from the local record, looked up by trip id first and
                // by local ride id otherwise, so a redraw shows the current figure. AmountEvent
                // keeps it updated afterwards.
                if (mPrefs.getTrip() != null && !mPrefs.getTrip().isEmpty()) {
                    TaximeterEntity entity = mTaximeterLab.getRide(mPrefs.getTrip());

                    if (entity != null) {
                        double discountedAmount = TaximeterEntity.calculateDiscountedAmount(
                            entity.amount,
                            entity.discount,
                            entity.initialAmount
                        );
                        mRideAmount.setText(String.format("%.2f", discountedAmount));
                    } else {
                        mRideAmount.setText("");
                    }
                } else if (mPrefs.getLocalRide() != null && !mPrefs.getLocalRide().isEmpty()) {
                    TaximeterEntity entity = mTaximeterLab.getRide(mPrefs.getLocalRide());

                    if (entity != null) {
                        double discountedAmount = TaximeterEntity.calculateDiscountedAmount(
                            entity.amount,
                            entity.discount,
                            entity.initialAmount
                        );
                        mRideAmount.setText(String.format("%.2f", discountedAmount));
                    } else {
                        mRideAmount.setText("");
                    }
                }

                // With a trip from the ride listener, this is a trip in progress: the finalize
                // button, the destination and a destination marker are shown. Without a trip, the
                // driver is occupied without an app trip, and the free/occupied toggle stays
                // available.
                if (mCurrentRide != null) {

                    mUpdateState.hide();
                    mReject.hide();
                    mAccept.hide();
                    mStart.hide();
                    mCall.setVisibility(View.GONE);
                    mFinalize.show();
                    mStateDriverSwitcher.setText("En progreso");
                    mAddressLayout.setVisibility(View.VISIBLE);
                    mButtons.setVisibility(View.GONE);
                    mRightButton.setVisibility(View.VISIBLE);
                    mDisableMessage.setVisibility(View.GONE);

                    if (mGoogleMap != null) {

                        // Start a new marker
                        mGoogleMap.clear();
                        mUserMarker = null;
                        currentLocationMarker = null;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mGoogleMap.setMyLocationEnabled(true);
                        getLastLocation(false);
                        mNavigate.hide();

                    }

                    if (mCurrentRide != null) {
                        mRideId.setText(String.format(
                                "#%s - %shs",
                                mCurrentRide.getViaje_id(),
                                converteTimestamp(mCurrentRide.getCreado())
                        ));

                        if (mCurrentRide.getDestinationAddress() != null && !mCurrentRide.getDestinationAddress().isEmpty()) {
                            mAddress.setText(mCurrentRide.getDestinationAddress());
                            // The destination marker is added only while none exists and only
                            // after location tracking has started. getLastLocation(true) then
                            // frames both the marker and the driver.
                            if (mUserMarker == null && mGoogleMap != null && mFusedLocationClient != null) {
                                addMarkerDestination();
                                getLastLocation(true);
                                mNavigate.show();
                            }
                        } else {
                            mAddress.setText("El destino no fué indicado");
                        }
                    }

                    if (mBottomSheetBehaviorMaps.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                } else {

                    mUpdateState.show();
                    mNavigate.hide();
                    mReject.hide();
                    mAccept.hide();
                    mStart.hide();
                    mCall.setVisibility(View.GONE);
                    mFinalize.hide();
                    mStateDriverSwitcher.setText("Estás ocupado");
                    isOnlineText = true;
                    mAddressLayout.setVisibility(View.GONE);
                    mAddress.setText("");
                    mRideId.setText("");
                    mDisableMessage.setVisibility(View.GONE);
                    mButtons.setVisibility(View.GONE);
                    mRightButton.setVisibility(View.INVISIBLE);
                    mDiscountMsj.setVisibility(View.GONE);
                    mDiscountMsj.setText("");

                    if (mGoogleMap != null) {

                        // Start a new marker
                        mGoogleMap.clear();
                        mUserMarker = null;
                        currentLocationMarker = null;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mGoogleMap.setMyLocationEnabled(true);
                    }

                    mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                // A trip with ride_detail gets the alternative color scheme, its price card, and
                // its encoded route drawn as a polyline. PolyUtil.decode of an empty string yields
                // no points. Drawing the route turns on bearing mode, so new locations rotate and
                // follow the camera.
                if (mCurrentRide == null || mCurrentRide.getRide_detail() == null) {
                    updateDefaultColor();
                    applyStatusColor(getResources().getColor(R.color.colorRed));
                    mRidePiceDetailLayout.setVisibility(View.GONE);
                    mRidePriceDetail.setText("");
                } else {
                    updateOesteXColor(mCurrentRide.getRide_detail().getColor());
                    applyStatusColor(getResources().getColor(R.color.colorOesteX));
                    mRidePiceDetailLayout.setVisibility(View.VISIBLE);
                    mRidePriceDetail.setText(mCurrentRide.getRide_detail().getPrice());
                    List<LatLng> route = PolyUtil.decode(mCurrentRide.getRide_detail().getRoute() != null ? mCurrentRide.getRide_detail().getRoute() : "");

                    if (mGoogleMap != null) {
                        mGoogleMap.addPolyline(new PolylineOptions().addAll(route).color(Color.parseColor("#8a0c95")).width(16));
                        isBearingEnable = true;
                    }
                }

                break;
            // Offer (status 3): accept and reject are shown and the sheet expands. The address and
            // trip number appear only when prefs allow details.
            case 3:
                isBearingEnable = false;
                mUpdateState.hide();
                mNavigate.hide();
                mReject.show();
                mRideAmountLayout.setVisibility(View.GONE);
                mRidePiceDetailLayout.setVisibility(View.GONE);
                mAccept.show();
                mStart.hide();
                mCall.setVisibility(View.GONE);
                mFinalize.hide();
                mStateDriverSwitcher.setText("¿Desea aceptar el viaje?");

                if (mGoogleMap != null) {

                    // Start a new marker
                    mGoogleMap.clear();
                    mUserMarker = null;
                    currentLocationMarker = null;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    mGoogleMap.setMyLocationEnabled(true);
                }

                if (mPrefs.getVisibilityDetails()) {
                    if (mCurrentRide != null) {
                        // Comments that are null, empty or a single space are left out; any others
                        // follow the address after a comma.
                        mAddress.setText(String.format(
                                "%s%s",
                                mCurrentRide.getDireccion(),
                                ((mCurrentRide.getComentarios() != null &&
                                        !mCurrentRide.getComentarios().isEmpty()) &&
                                        !mCurrentRide.getComentarios().equals(" ") ?
                                        "," + mCurrentRide.getComentarios() : "")
                        ));

                        mRideId.setText(
                                String.format(
                                        "#%s - %shs",
                                        mCurrentRide.getViaje_id(),
                                        converteTimestamp(mCurrentRide.getCreado())
                                ));
                        mAddressLayout.setVisibility(View.VISIBLE);
                        mRidePiceDetailLayout.setVisibility(View.VISIBLE);

                        if (mCurrentRide.getRide_detail() != null) {
                            updateOesteXColor(mCurrentRide.getRide_detail().getColor());
                            applyStatusColor(getResources().getColor(R.color.colorOesteX));
                            mRidePriceDetail.setText(mCurrentRide.getRide_detail().getPrice());
                            List<LatLng> route = PolyUtil.decode(mCurrentRide.getRide_detail().getRoute() != null ? mCurrentRide.getRide_detail().getRoute() : "");

                            if (mGoogleMap != null) {

                                mGoogleMap.addPolyline(new PolylineOptions().addAll(route).color(Color.parseColor("#8a0c95")).width(16));

                                // Populate the RouteMap
                                // Used to calculate the bounds of our current view
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                // The camera fits both the route and the driver's last known
                                // location.
                                for (LatLng latLng : route) {
                                    builder.include(latLng);
                                }
                                if (mLastLocation != null) {
                                    builder.include(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                                }

                                // Bounds need at least one point
                                if (!route.isEmpty() || mLastLocation != null) {
                                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) getResources().getDimension(R.dimen.padding_latlng_bounds)));
                                }
                            }

                        } else {
                            updateDefaultColor();
                            applyStatusColor(getResources().getColor(R.color.colorSecondary));
                            mRidePiceDetailLayout.setVisibility(View.GONE);
                            mRidePriceDetail.setText("");
                        }
                    }
                } else {
                    mAddressLayout.setVisibility(View.GONE);
                    mAddress.setText("");
                    mRideId.setText("");
                }
                mDisableMessage.setVisibility(View.GONE);
                mButtons.setVisibility(View.GONE);
                mAmountRow.setVisibility(View.GONE);
                mDiscountMsj.setVisibility(View.GONE);
                mDiscountMsj.setText("");

                mRightButton.setVisibility(View.INVISIBLE);
                mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_EXPANDED);


                break;
            case 4:
                // Heading to the pickup (status 4): navigate and start are shown, the address and
                // trip number fill the sheet, and a pickup marker is added.
                isBearingEnable = false;
                if (mGoogleMap != null) {

                    mGoogleMap.clear();
                    // Start a new marker
                    mUserMarker = null;
                    currentLocationMarker = null;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mGoogleMap.setMyLocationEnabled(true);
                }

                mUpdateState.hide();
                mNavigate.show();
                mReject.hide();
                mAccept.hide();
                mStart.show();
                mFinalize.hide();
                mAddressLayout.setVisibility(View.VISIBLE);
                mDisableMessage.setVisibility(View.GONE);
                mRightButton.setVisibility(View.VISIBLE);
                mRideAmountLayout.setVisibility(View.GONE);
                mRidePiceDetailLayout.setVisibility(View.GONE);
                mAmountRow.setVisibility(View.GONE);
                mDiscountMsj.setVisibility(View.GONE);
                mDiscountMsj.setText("");

                if (mCurrentRide != null) {

                    // A leading ♀ marks trips flagged isConductorFemenino. Comments are appended
                    // the same way as in status 3.
                    mAddress.setText(String.format(
                            "%s%s%s",
                            mCurrentRide.isConductorFemenino() ? "♀ " : "",
                            mCurrentRide.getDireccion(),
                            ((mCurrentRide.getComentarios() != null && !mCurrentRide.getComentarios().isEmpty()) && !mCurrentRide.getComentarios().equals(" ") ? "," + mCurrentRide.getComentarios() : "")
                    ));

                    mRideId.setText(String.format(
                            "#%s - %shs",
                            mCurrentRide.getViaje_id(),
                            converteTimestamp(mCurrentRide.getCreado())
                    ));

                    checkEllipsisCount(mAddress);

                    mStateDriverSwitcher.setText(String.format("Buscando a %s", mCurrentRide.getNombre()));
                    if (mUserMarker == null && mGoogleMap != null && mFusedLocationClient != null) {
                        addMarker();
                        getLastLocation(true);
                    }

                    // The chat and arrival-notice buttons need the rider's uid, because rideChat
                    // and rideArrivedPush address the rider by it.
                    if (mCurrentRide.getUid() != null && !mCurrentRide.getUid().isEmpty()) {
                        mButtons.setVisibility(View.VISIBLE);

                    } else {
                        mButtons.setVisibility(View.GONE);
                    }

                    // Turns phone numbers inside the address or comments into tappable links.
                    Linkify.addLinks(mAddress, Linkify.PHONE_NUMBERS);

                    if (mCurrentRide.getTelephone() != null && !mCurrentRide.getTelephone().isEmpty()) {
                        mCall.setVisibility(View.VISIBLE);
                        // The listener reads mCurrentRide when tapped, so it dials the number of
                        // the trip current at that moment. Without CALL_PHONE the tap does
                        // nothing, since ACTION_CALL would throw SecurityException.
                        mCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + mCurrentRide.getTelephone()));

                                if (ContextCompat.checkSelfPermission(MapsActivity.this,
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }

                                startActivity(callIntent);
                            }
                        });
                    }
                }

                if (mBottomSheetBehaviorMaps.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                if (mCurrentRide == null || mCurrentRide.getRide_detail() == null) {
                    updateDefaultColor();
                    applyStatusColor(getResources().getColor(R.color.colorYellow));
                    mRidePiceDetailLayout.setVisibility(View.GONE);
                    mRidePriceDetail.setText("");
                } else {
                    updateOesteXColor(mCurrentRide.getRide_detail().getColor());
                    applyStatusColor(getResources().getColor(R.color.colorOesteX));
                    mRidePiceDetailLayout.setVisibility(View.VISIBLE);
                    mRidePriceDetail.setText(mCurrentRide.getRide_detail().getPrice());
                    List<LatLng> route = PolyUtil.decode(mCurrentRide.getRide_detail().getRoute() != null ? mCurrentRide.getRide_detail().getRoute() : "");

                    if (mGoogleMap != null) {
                        mGoogleMap.addPolyline(new PolylineOptions().addAll(route).color(Color.parseColor("#8a0c95")).width(16));
                        isBearingEnable = true;
                    }
                }
                break;
            // Disconnected: only the state button remains, tinted gray.
            case 7:
                isBearingEnable = false;
                mUpdateState.show();
                mNavigate.hide();
                mReject.hide();
                mRideAmountLayout.setVisibility(View.GONE);
                mRidePiceDetailLayout.setVisibility(View.GONE);
                mAccept.hide();
                mStart.hide();
                mCall.setVisibility(View.GONE);
                mFinalize.hide();
                mStateDriverSwitcher.setText("Estás desconectado");
                mAddressLayout.setVisibility(View.GONE);
                mAddress.setText("");
                mRideId.setText("");
                mButtons.setVisibility(View.GONE);
                mAmountRow.setVisibility(View.GONE);
                mDiscountMsj.setVisibility(View.GONE);
                mDiscountMsj.setText("");
                mRightButton.setVisibility(View.INVISIBLE);
                mDisableMessage.setVisibility(View.GONE);
                if (mGoogleMap != null) {
                    // Start a new marker
                    mGoogleMap.clear();
                    mUserMarker = null;
                    currentLocationMarker = null;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    mGoogleMap.setMyLocationEnabled(true);

                }

                mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_COLLAPSED);
                applyStatusColor(getResources().getColor(R.color.colorGray));
                updateDefaultColor();
                break;
            // Disabled: every action is hidden, including the state button, and the disabled
            // message is shown.
            case 12:
                isBearingEnable = false;
                mUpdateState.hide();
                mNavigate.hide();
                mReject.hide();
                mRideAmountLayout.setVisibility(View.GONE);
                mRidePiceDetailLayout.setVisibility(View.GONE);
                mAccept.hide();
                mStart.hide();
                mCall.setVisibility(View.GONE);
                mFinalize.hide();
                mStateDriverSwitcher.setText("Estás deshabilitado");
                mAddressLayout.setVisibility(View.GONE);
                mAddress.setText("");
                mRideId.setText("");
                mButtons.setVisibility(View.GONE);
                mAmountRow.setVisibility(View.GONE);
                mDiscountMsj.setVisibility(View.GONE);
                mDiscountMsj.setText("");
                mRightButton.setVisibility(View.INVISIBLE);
                mDisableMessage.setVisibility(View.VISIBLE);
                if (mGoogleMap != null) {
                    // Start a new marker
                    mGoogleMap.clear();
                    mUserMarker = null;
                    currentLocationMarker = null;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    mGoogleMap.setMyLocationEnabled(true);

                }

                mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_COLLAPSED);
                applyStatusColor(getResources().getColor(R.color.colorPrimary));
                updateDefaultColor();
                break;
            default:
                break;

        }
    }

    /**
     * Splits the visible sheet height plus the remaining status-bar height evenly between top and
     * bottom padding. With offset 0.5, height 400 and dimension 56: 56 - 28 = 28, then (200 + 28)
     * / 2 = 114 px on each side. The int cast applies before the division, so an odd sum rounds
     * down.
     */
    private void setMapPadding(float slideOffset, int height, float dimension) {
        float statusBarProgress = dimension - (slideOffset * dimension);
        int padding = (int) ((height * slideOffset) + statusBarProgress) / 2;


        if (mGoogleMap != null) {
            mGoogleMap.setPadding(0, padding, 0, padding);
        }
    }


    /**
     * Tints the state button and the action bar with the given color.
     */
    private void applyStatusColor(int color) {

        mUpdateState.setBackgroundTintList(ColorStateList.valueOf(color));
        mActionLayout.setBackgroundColor(color);

    }

    /**
     * Pushes the rider's uid as a new auto-keyed child under notificar and reports success or
     * failure with a toast.
     */
    private void rideArrivedPush() {
        if (mCurrentRide != null) {
            mDatabase.child("notificar").push().setValue(
                    mCurrentRide.getUid()).addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(MapsActivity.this, getString(R.string.notificacion_enviada), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MapsActivity.this, getString(R.string.notificacion_no_enviada), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Starts navigation to whichever marker updateUI placed: the pickup in status 4 or the
     * destination in status 2. Without a marker nothing happens.
     */
    private void rideNavigate() {

        if (mUserMarker != null) {
            DirectionsApi.openNavigationToB(
                    MapsActivity.this,
                    mUserMarker.getPosition().latitude,
                    mUserMarker.getPosition().longitude
            );
        }

    }

    private void rideDetails() {
        if (mCurrentRide != null) {
            Intent intent = new Intent(this, RideDetailsActivity.class);
            intent.putExtra("ride", mCurrentRide);
            startActivity(intent);
        }
    }

    private void rideCenterMap() {
        if (mUserMarker != null) {
            getLastLocation(true);
        }
    }

    /**
     * Ends the trip by requesting status 1 with the trip id. It needs a connection and a current
     * trip.
     */
    private void rideFinalize() {
        if (mPrefs.getConnection()) {
            if (mCurrentRide != null) {
                switchState(mCurrentRide.getViaje_id(), 1, false);
            }

        } else {
            Toast.makeText(MapsActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Opens the conversation keyed by the trip id. A trip without a rider uid shows a toast
     * instead.
     */
    private void rideChat() {
        if (mCurrentRide != null) {
            if (mCurrentRide.getUid() != null && !mCurrentRide.getUid().isEmpty()) {
                Intent messenger = new Intent(MapsActivity.this, MessagesActivity.class);
                messenger.putExtra("conversationId", mCurrentRide.getViaje_id());
                messenger.putExtra("rideId", mCurrentRide.getViaje_id());
                messenger.putExtra("displayName", mCurrentRide.getNombre());
                messenger.putExtra("userId", mCurrentRide.getUid());
                startActivity(messenger);
            } else {
                Toast.makeText(this, getString(R.string.imposible_enviar_mensaje), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Start button: occupies (status 2) unless the trip is not pre-approved through
     * isAllowedToOccupy and canOccupy finds the driver too far away. In that case only the
     * distance dialog appears.
     */
    private void rideArrived() {

        if (mPrefs.getConnection()) {
            if (mCurrentRide != null) {
                Log.d(TAG, "rideArrived: " + mCurrentRide.isAllowedToOccupy());

                if (!mCurrentRide.isAllowedToOccupy() && !canOccupy()) {
                    // User is out of the number of meters specified in the configuration.
                    showDialogOccupy();
                } else {
                    switchState(mCurrentRide.getViaje_id(), 2, false);
                }
            }

        } else {
            Toast.makeText(MapsActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Always true when the configuration disables the rider-location check. Otherwise it compares
     * the straight-line distance between the pickup saved at accept time and the last stored
     * driver position with the allowed meters. With a 100 m limit, 150 m returns false and exactly
     * 100 m returns true.
     */
    private boolean canOccupy() {

        if (!mPrefs.getCheckRiderLocation()) {
            return true;
        } else {

            Location locationA = new Location("rideLocation");
            Location locationB = new Location("rideLocation");
            locationA.setLatitude(mPrefs.getLatitudeTrip());
            locationA.setLongitude(mPrefs.getLongitudeTrip());
            locationB.setLatitude(mPrefs.getLatitude());
            locationB.setLongitude(mPrefs.getLongitude());

            return !(locationB.distanceTo(locationA) > mPrefs.getMetersToOccupy());
        }
    }

    /**
     * Rejecting goes through the server; tripRejected shows progress and the result toast.
     */
    private void rideReject() {
        if (mPrefs.getConnection()) {
            if (mCurrentRide != null) {
                tripRejected(mCurrentRide.getViaje_id());

            }
        } else {
            Toast.makeText(this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Accepting goes through the server; tripAccepted stores the trip only after the server
     * agrees.
     */
    private void rideAccept() {
        if (mPrefs.getConnection()) {
            if (mCurrentRide != null) {

                tripAccepted(mCurrentRide);
            }
        } else {
            Toast.makeText(this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A tap on the action bar switches between collapsed and expanded. From any other state,
     * including hidden, it collapses.
     */
    private void updateBSBState() {

        if (mBottomSheetBehaviorMaps.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mBottomSheetBehaviorMaps.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    /**
     * Default scheme: green accept and start, red finalize, a white sheet and black address text.
     */
    private void updateDefaultColor() {
        int colorRed = ContextCompat.getColor(this, R.color.colorRed);
        int colorGreen = ContextCompat.getColor(this, R.color.colorGreen);
        int colorWhite = ContextCompat.getColor(this, R.color.colorWhite);
        int colorBlack = ContextCompat.getColor(this, R.color.colorBlack);

        mAccept.setBackgroundTintList(ColorStateList.valueOf(colorGreen));
        mAccept.setTextColor(colorWhite);
        mStart.setBackgroundTintList(ColorStateList.valueOf(colorGreen));
        mStart.setTextColor(colorWhite);
        mFinalize.setBackgroundTintList(ColorStateList.valueOf(colorRed));
        mFinalize.setTextColor(colorWhite);
        mBottomSheetMaps.setBackgroundColor(colorWhite);
        mAddress.setTextColor(colorBlack);

        // Layer 5 of bg_detail must be a GradientDrawable, or the cast fails. It gets the fixed
        // alternate color.
        LayerDrawable bgDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.bg_detail);
        GradientDrawable shape = (GradientDrawable) bgDrawable.getDrawable(5);
        shape.setColor(getResources().getColor(R.color.colorOesteX));
        mRidePiceDetailLayout.setBackground(bgDrawable);
    }

    /**
     * Alternate scheme for trips with ride_detail: white buttons with colored text on a colored
     * sheet. A non-empty color must be a string Color.parseColor accepts, such as #RRGGBB, or it
     * throws IllegalArgumentException. A null or empty color falls back to the fixed alternate
     * color.
     */
    private void updateOesteXColor(String color) {
        int colorOesteX = ContextCompat.getColor(this, R.color.colorOesteX);
        int colorWhite = ContextCompat.getColor(this, R.color.colorWhite);

        mAccept.setBackgroundTintList(ColorStateList.valueOf(colorWhite));
        mAccept.setTextColor(colorOesteX);
        mStart.setBackgroundTintList(ColorStateList.valueOf(colorWhite));
        mStart.setTextColor(colorOesteX);
        mFinalize.setBackgroundTintList(ColorStateList.valueOf(colorWhite));
        mFinalize.setTextColor(colorOesteX);
        mBottomSheetMaps.setBackgroundColor(colorOesteX);
        mAddress.setTextColor(colorWhite);

        if (color != null && !color.isEmpty()) {
            LayerDrawable bgDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.bg_detail);
            GradientDrawable shape = (GradientDrawable) bgDrawable.getDrawable(5);
            shape.setColor(Color.parseColor(color));
            mRidePiceDetailLayout.setBackground(bgDrawable);
        } else {
            LayerDrawable bgDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.bg_detail);
            GradientDrawable shape = (GradientDrawable) bgDrawable.getDrawable(5);
            shape.setColor(getResources().getColor(R.color.colorOesteX));
            mRidePiceDetailLayout.setBackground(bgDrawable);
        }
    }

    /**
     * Returns "v" followed by versionName, or an empty string if the package lookup fails.
     */
    private String getVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return String.format("v%s", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fills the drawer header and runs on every onStart, so the name, vehicle and photo follow the
     * current user. Without a photo it draws a circle with the first letter of the display name in
     * upper case, or * when there is no name.
     */
    private void initProfile() {

        if (mUser != null) {
            View headerLayout = mNavigationView.getHeaderView(0);

            TextView displayName = headerLayout.findViewById(R.id.displayName);
            TextView displayVehicle = headerLayout.findViewById(R.id.displayVehicle);
            TextView displayVersion = headerLayout.findViewById(R.id.displayVersion);
            ImageView displayPhoto = headerLayout.findViewById(R.id.displayPhoto);

            displayName.setText(mUser.getDisplayName() != null ? mUser.getDisplayName() : "NN");
            displayVehicle.setText(String.format("#%s", mPrefs.getTaxi()));
            displayVersion.setText(getVersion());

            if (mUser.getPhotoUrl() != null) {
                Glide.with(this.getApplicationContext()).load(mUser.getPhotoUrl()).apply(RequestOptions.circleCropTransform()).into(displayPhoto);
            } else {
                TextDrawable drawable = new TextDrawable.Builder()
                        .setColor(Color.parseColor("#3550b7"))
                        .setShape(2)
                        .setText(mUser.getDisplayName() != null && !mUser.getDisplayName().isEmpty() ? mUser.getDisplayName().substring(0, 1).toUpperCase() : "*").build();
                displayPhoto.setImageDrawable(drawable);
            }

        }


    }

    /**
     * Packs the state change for the callable function: API key, trip id (empty string when there
     * is none), vehicle, target state, and the taximeter state, data and enabled flag from prefs.
     * The continuation returns the function's data as a map.
     */
    private Task<Map<String, Object>> callSwitchState(String rideId, final int status) {

        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefs.getApiKey());
        data.put("ride_id", rideId);
        data.put("vehicle_id", mPrefs.getTaxi());
        data.put("state_id", status);

        // Taximeter on/off while occupied
        data.put("taximeter_state_id", mPrefs.getTaximeterState());
        data.put("taximeter_ride_data", mPrefs.getTaximeterData());

        // Taximeter status
        data.put("virtual_taximeter_enabled", mPrefs.getTaximeterOn());

        // Driver coordinates are sent only when occupying (status 2), alongside the
        // meters-to-occupy check.
        if (status == 2) {
            data.put("driver_lat", mPrefs.getLatitude());
            data.put("driver_lng", mPrefs.getLongitude());
        }
        return mFunctions
                .getHttpsCallable("httpOnCallDriversStateChangeV2")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Fetches the last known location once and stores it. With view true the camera fits the
     * marker and the driver; with view false it centers on the driver at zoom 16. In bearing mode
     * (from prefs or from a drawn route) both branches instead follow the driver with rotation. A
     * null result changes nothing.
     */
    private void getLastLocation(final boolean view) {

        if (mFusedLocationClient != null) {
            // Passing the activity scopes the listener to it, so Tasks drops the listener when the
            // activity stops.
            mFusedLocationClient.getLastLocation().addOnCompleteListener(this,
                    new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {


                                mLastLocation = task.getResult();

                                if (view) {

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                    // Without a marker, the bounds hold only the driver, so the
                                    // camera fits a single point.
                                    if (mUserMarker != null)
                                        builder.include(mUserMarker.getPosition());

                                    if (mPrefs.isBearingEnable() || isBearingEnable) {

                                        updateDriverLocation();

                                    } else {
                                        builder.include(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));

                                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) getResources().getDimension(R.dimen.padding_latlng_bounds)));
                                    }
                                } else {

                                    if (mPrefs.isBearingEnable() || isBearingEnable) {

                                        updateDriverLocation();

                                    } else {
                                        centerMap(task.getResult());
                                    }


                                }
                            }
                        }
                    });
        }
    }

    /**
     * Runs after the server has confirmed the acceptance. It proceeds only when no trip is stored
     * or the stored trip is this one, so a driver holds one trip at a time. It stores the trip id,
     * whether the rider has a uid, and whether the price is fixed.
     */
    private void onAcceptClicked(Trip currentRide) {
        if (mPrefs.getTrip().isEmpty() || mPrefs.getTrip().equals(currentRide.getViaje_id())) {

            mPrefs.updateTrip(currentRide.getViaje_id());

            if (currentRide.getUid() != null && !currentRide.getUid().isEmpty()) {
                mPrefs.updateTripApp(true);
            } else {
                mPrefs.updateTripApp(false);
            }


            if (currentRide.getRide_detail() != null && currentRide.getRide_detail().getPrice() != null && !currentRide.getRide_detail().getPrice().trim().isEmpty()) {
                mPrefs.updateTripFixedPrice(true);
            } else {
                mPrefs.updateTripFixedPrice(false);
            }

            Integer accept = 4;
            Map<String, Object> updateData = new HashMap<>();
            updateData.put("/moviles/" + mPrefs.getTaxi() + "/estado/s", accept);
            updateData.put("/viajes/" + currentRide.getViaje_id() + "/estado_id", accept);
            updateData.put("/viajes/" + currentRide.getViaje_id() + "/fechaHoraAceptado", System.currentTimeMillis());
            updateData.put("/viajes_moviles/" + mPrefs.getTaxi() + "/" + currentRide.getViaje_id() + "/estado", accept);
            updateData.put("/viajes_moviles/" + mPrefs.getTaxi() + "/" + currentRide.getViaje_id() + "/aceptado", true);
            mDatabase.updateChildren(updateData);

            // The pickup coordinates kept here are what canOccupy measures against when the driver
            // presses start.
            mPrefs.updateLatitudeTrip(currentRide.getLat());
            mPrefs.updateLongitudeTrip(currentRide.getLng());

        } else {
            Toast.makeText(this, getString(R.string.imposible_viaje_curso), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Runs after the server has confirmed the rejection.
     */
    private void onRejectedTrip(String rideId) {

        if (mPrefs.getTrip().isEmpty()) {
            Map<String, Object> updateRide = new HashMap<>();
            updateRide.put("/viajes_moviles/" + mPrefs.getTaxi() + "/" + rideId, null);
            updateRide.put("/moviles/" + mPrefs.getTaxi() + "/viaje_id", null);
            mDatabase.updateChildren(updateRide);
        } else {
            Map<String, Object> updateRide = new HashMap<>();
            updateRide.put("/viajes_moviles/" + mPrefs.getTaxi() + "/" + rideId, null);
            mDatabase.updateChildren(updateRide);
        }

    }

    /**
     * Animates to the location at zoom 16 without bearing. It skips a null location or a map that
     * is not ready.
     */
    private void centerMap(Location lastLocation) {

        if (lastLocation != null && mGoogleMap != null) {

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                    .zoom(16).build();

            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Formats an epoch-millisecond time as HH:mm in the device time zone. It is used for the
     * creation time shown after the trip number.
     */
    @SuppressLint("SimpleDateFormat")
    private CharSequence converteTimestamp(Long timestamp) {
        return new SimpleDateFormat("HH:mm").format(timestamp);
    }

    /**
     * Pickup marker: the user_marker layout with the rider's name, rendered into a bitmap by
     * IconGenerator, anchored at the generator's anchor point and placed at the trip's lat/lng.
     * Needs mCurrentRide and mGoogleMap to be non-null.
     */
    private void addMarker() {

        // Marker User
        MarkerOptions markerOptions = new MarkerOptions();
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_DEFAULT);

        View view = getLayoutInflater().inflate(R.layout.user_marker, null);
        TextView displayName = view.findViewById(R.id.displayName);
        displayName.setText(mCurrentRide.getNombre());

        iconFactory.setContentView(view);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerText)));
        markerOptions.anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        markerOptions.position(new LatLng(mCurrentRide.getLat(), mCurrentRide.getLng()));
        mUserMarker = mGoogleMap.addMarker(markerOptions);

    }

    /**
     * Builds the same marker at the destination coordinates and stores it in the same field.
     * Navigation and recentering therefore target the destination in status 2.
     */
    private void addMarkerDestination() {

        // Marker User
        MarkerOptions markerOptions = new MarkerOptions();
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_DEFAULT);


        View view = getLayoutInflater().inflate(R.layout.user_marker, null);
        TextView displayName = view.findViewById(R.id.displayName);
        displayName.setText(mCurrentRide.getNombre());

        iconFactory.setContentView(view);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerText)));
        markerOptions.anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        markerOptions.position(new LatLng(mCurrentRide.getDestinationLat(), mCurrentRide.getDestinationLng()));
        mUserMarker = mGoogleMap.addMarker(markerOptions);

    }

    /**
     * The German number format uses "." for thousands and "," for decimals, with exactly two
     * decimal places. For example 1234.5 becomes $1.234,50, and -50 becomes $-50,00, whose minus
     * sign dialogBalanceCustom detects.
     */
    private String convertBalance(Object balance) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMAN);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        return String.format("$%s", format.format(balance));
    }

    /**
     * Calls the account-state function asking only for the balance. The continuation returns its
     * data map and throws if the call failed.
     */
    private Task<Map<String, Object>> getAmountDataFunction() {
        Map<String, Object> data = new HashMap<>();
        data.put("api_key", mPrefs.getApiKey());
        data.put("vehicle_id", mPrefs.getTaxi());
        data.put("only_balance", true);
        return mFunctions
                .getHttpsCallable("httpOnCallGetVehicleAccountState")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        Log.d(TAG, "Result: " + String.valueOf(task.getResult().getData().toString()));
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Shows the balance dialog when the reply has data.balance. An error map or a failed call
     * shows an error dialog. A data map without a balance only closes the progress dialog.
     */
    private void getBalance() {

        showProgressDialog("Cargando...");

        getAmountDataFunction()
                .addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                    @Override
                    public void onComplete(@NonNull Task<Map<String, Object>> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            String balance = "";
                            Map<String, Object> result = task.getResult();
                            final Map data = (Map) result.get("data");
                            final Map error = (Map) result.get("error");
                            if (data != null) {
                                if (data.get("balance") != null) {
                                    balance = convertBalance(data.get("balance"));
                                    dialogBalanceCustom(balance);
                                }
                            } else if (error != null) {
                                String message = (String) error.get("message");
                                dialogBalance("Ocurrió un error", message);
                            }
                        } else {
                            Exception e = task.getException();
                            Log.w(TAG, "getAmountDataFunction:onFailure", e);
                            dialogBalance("Ocurrió un error", "Por favor intente más tarde");
                        }
                    }
                });

    }

    /**
     * Accepts through the server. True means the trip is this vehicle's and onAcceptClicked stores
     * it; false means it went to another vehicle. Status 4 is reached on screen only through the
     * ride listener, since StatusEvent does not carry it. Failures are only logged.
     */
    private void tripAccepted(final Trip currentRide) {
        showProgressDialog(getString(R.string.progress_aceptando));
        acceptTrip(currentRide.getViaje_id())
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            if (task.getResult()) {
                                onAcceptClicked(currentRide);
                            } else {
                                Toast.makeText(MapsActivity.this, getString(R.string.viaje_fue_reasignado), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Exception e = task.getException();

                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ffe.getCode();
                                Object details = ffe.getDetails();
                            }
                            Log.w(TAG, "viajeAceptarViajeAsignado:onFailure", e);
                        }
                    }
                });
    }

    /**
     * Rejects through the server. When the server rejects it, the offer is dropped locally and a
     * toast confirms the reassignment. Otherwise an error toast shows.
     */
    private void tripRejected(final String rideId) {

        showProgressDialog(getString(R.string.progress_reasignando));

        rejectedTrip(rideId)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        hideProgressDialog();
                        // Only a reply with rechazado true reassigns the trip.
                        if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                            onRejectedTrip(rideId);
                            Toast.makeText(MapsActivity.this, getString(R.string.viaje_reasignado), Toast.LENGTH_LONG).show();
                        } else {
                            Exception e = task.getException();

                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ffe.getCode();
                                Object details = ffe.getDetails();
                            }
                            Log.w(TAG, "viajeRechazarViajeAsignado:onFailure", e);
                            Toast.makeText(MapsActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * The continuation reads the aceptado flag from the reply.
     */
    private Task<Boolean> acceptTrip(String rideId) {

        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefs.getApiKey());
        data.put("viaje_id", rideId);
        data.put("movil_id", mPrefs.getTaxi());
        return mFunctions
                .getHttpsCallable("httpOnCallConductoresViajeV3AceptarViaje")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(@NonNull Task<HttpsCallableResult> task) {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        Log.d(TAG, "Result: " + String.valueOf(task.getResult().getData().toString()));
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return (Boolean) result.get("aceptado");
                    }
                });
    }

    /**
     * Reads the rechazado flag, which tripRejected checks along with the call's success.
     */
    private Task<Boolean> rejectedTrip(String rideId) {

        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefs.getApiKey());
        data.put("viaje_id", rideId);
        data.put("movil_id", mPrefs.getTaxi());
        return mFunctions
                .getHttpsCallable("httpOnCallConductoresViajeV3RechazarViaje")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(@NonNull Task<HttpsCallableResult> task) {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        Log.d(TAG, "Result: " + String.valueOf(task.getResult().getData().toString()));
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return (Boolean) result.get("rechazado");
                    }
                });
    }

    /**
     * Claims the vehicle for this user in one multi-path update of photo, name, uid and assigned
     * flag, which the database applies together or not at all. A null photo or name is written as
     * an empty string.
     */
    private void updateDriver() {

        Map<String, Object> updateData = new HashMap<>();
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferFoto", mUser.getPhotoUrl() != null ? mUser.getPhotoUrl().toString() : "");
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferNombre", mUser.getDisplayName() != null ? mUser.getDisplayName() : "");
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferUid", mUser.getUid());
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferAsignado", true);
        mDatabase.updateChildren(updateData).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "onComplete: " + "updateDriver()");
                }
            }
        });
    }

    /**
     * Shows a 1.5-second hint on the details button when the last line of the text ends with an
     * ellipsis. getLayout is null before the view has been laid out, and then no hint appears.
     */
    private void checkEllipsisCount(TextView text) {

        Log.d(TAG, "checkEllipsisCount: " + text.getText());

        Layout layout = text.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    ViewTooltip
                            .on(this, mRightButton)
                            .autoHide(true, 1500)
                            .color(getResources().getColor(R.color.colorPrimary))
                            .textColor(Color.WHITE)
                            .corner(20)
                            .position(ViewTooltip.Position.BOTTOM)
                            .text(getResources().getString(R.string.msg_more_info))
                            .show();
                }
            }
        }
    }

    /**
     * Clears the driver's fields on the vehicle in one update. Only after that write succeeds does
     * it unsubscribe the per-user and per-vehicle topics, sign out and open login. If the write
     * fails, the session stays and an error toast shows.
     */
    public void signOut() {
        Map<String, Object> updateData = new HashMap<>();
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferAsignado", false);
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferUid", null);
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferNombre", null);
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/choferFoto", null);
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/chofer_id", null);
        updateData.put("/moviles/" + mPrefs.getTaxi() + "/token", null);

        mDatabase.updateChildren(updateData).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mUser.getUid() + "_" + mPrefs.getTenant());
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());
                    FirebaseAuth.getInstance().signOut();
                    hideProgressDialog();
                    startActivity(new Intent(MapsActivity.this, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    hideProgressDialog();
                    Toast.makeText(MapsActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * A dialog that cannot be cancelled; the message is left out when it is null or empty.
     */
    private void dialogBalance(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);

        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shows the formatted balance. Recargar opens the top-up dialog.
     */
    private void dialogBalanceCustom(String balance) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View customLayout = getLayoutInflater().inflate(R.layout.dialog_balance, null);

        TextView balanceText = customLayout.findViewById(R.id.balance);
        balanceText.setText(balance);

        // Negative balances are formatted with a minus sign, so this check colors them red.
        if (balance.contains("-")) {
            balanceText.setTextColor(getResources().getColor(R.color.colorRed));
        } else {
            balanceText.setTextColor(getResources().getColor(android.R.color.black));
        }

        builder.setView(customLayout);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton("Recargar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCustomDialog(MapsActivity.this);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Cannot be cancelled. Activar GPS hands control to mGPSManager.checkGpsStatus, whose result
     * comes back through onActivityResult.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Necesitamos que actives el GPS de tu dispositivo.")
                .setCancelable(false)
                .setPositiveButton("Activar GPS", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        mGPSManager.checkGpsStatus();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Forzar cierre kills this process. Either button, back or an outside tap clears the open
     * flag.
     */
    private void buildAlertMessageNoInternet() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Comprueba tu conexión")
                .setMessage("Detectamos que se perdió la comunicación con el servidor. Por favor revisa tu conexión a internet.\nDe ser necesario, forzar cierre de la app para restablecer la comunicación")
                .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        isConnectionDialogOpen = false;
                    }
                }).setNegativeButton("Forzar cierre", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isConnectionDialogOpen = false;
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isConnectionDialogOpen = false;
                    }
                });

        Dialog dialog = builder.create();
        // The flag is set before show, so a ConnectionEvent arriving meanwhile cannot open a
        // second copy.
        isConnectionDialogOpen = true;
        dialog.show();
    }

    /**
     * Uses the singular message for a count of 1 and the plural otherwise, for example "Tiene 3
     * mensajes sin leer". The tooltip appears to the left of the bell for 5 seconds.
     */
    private void showAlertNotifications() {

        String message = "";

        if (mPrefs.getInt("badge_notification") == 1) {
            message = String.format("Tiene %s mensaje sin leer", mPrefs.getInt("badge_notification"));
        } else {
            message = String.format("Tiene %s mensajes sin leer", mPrefs.getInt("badge_notification"));
        }

        int color = ContextCompat.getColor(this, R.color.colorRed);

        ViewTooltip.on(this, mNotifications)
                .autoHide(true, 5000)
                .position(ViewTooltip.Position.LEFT)
                .align(ViewTooltip.ALIGN.CENTER)
                .color(color)
                .corner(30)
                .distanceWithView(0)
                .text(message)
                .show();

    }

    /**
     * Update prompt that can be dismissed, with the deadline date in the message. Actualizar opens
     * the store link from resources.
     */
    private void dialogUpdate(String date) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_update_title));
        builder.setMessage(Html.fromHtml(String.format(getString(R.string.dialog_update_message), date)))
                .setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(getResources().getString(R.string.url_app_google_play));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.dialog_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Ver ahora and Ignorar both set tutorial_new_ui, so onMapLoaded stops showing this dialog.
     * Luego leaves it unset, so it shows again on the next map load.
     */
    private void dialogTutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_tutorial_title));
        builder.setCancelable(false);

        builder.setMessage(Html.fromHtml(String.format(getString(R.string.dialog_tutorial_msg))))
                .setPositiveButton("Ver ahora", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.putBoolean("tutorial_new_ui", true);
                        Uri uri = Uri.parse(getString(R.string.link_tutorial_youtube));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }).setNegativeButton("Luego", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNeutralButton("Ignorar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPrefs.putBoolean("tutorial_new_ui", true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Update prompt that cannot be cancelled. Its only button opens the store link from resources.
     */
    private void dialogUpdateNotCancelable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_update_title));
        builder.setCancelable(false);

        builder.setMessage(Html.fromHtml(String.format(getString(R.string.dialog_update_msg))))
                .setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(getResources().getString(R.string.url_app_google_play));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the blocking update dialog when the stored deadline has passed and the installed
     * version code is below the required minimum.
     */
    private void checkVersion() {
        if (mPrefs.getTimestampUpdate() < System.currentTimeMillis()) {
            if (mPrefs.getVersionMin() > getVersionCode() && getCountOfDays() == 0) {
                dialogUpdateNotCancelable();
            }
        }
    }

    /**
     * Whole days left until the stored deadline, truncated; for example 2 days 20 hours gives 2.
     * Returns 0 when the deadline is now or already past.
     */
    public long getCountOfDays() {

        long days = 0;

        long differentMilliSecond = mPrefs.getTimestampUpdate() - System.currentTimeMillis();
        if (differentMilliSecond > 0) {
            days = TimeUnit.MILLISECONDS.toDays(differentMilliSecond);
        } else {
            if (mPrefs.getTimestampUpdate() > System.currentTimeMillis()) {
                days = mPrefs.getDaysToUpdate();
            } else {
                days = 0;
            }
        }

        return days;
    }

    /**
     * Returns the installed versionCode, or 0 if the lookup fails, in which case any positive
     * minimum counts as newer.
     */
    public int getVersionCode() {
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(MainActivity.class.getSimpleName(), e.getMessage());
        }
        return 0;
    }

    /**
     * Forwards the request and result codes to mGPSManager after the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mGPSManager.checkOnActivityResult(requestCode, resultCode);
    }

    /**
     * Back closes an open drawer first; otherwise the default back behavior runs.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters. Prefs and Firebase handles come first, then the listeners are built, then
     * the login and vehicle checks either build the UI or leave, and the handler is created before
     * onStart runs the ticker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // initInstances must precede checkDriverLogged, which reads mPrefs and mUser.
        initInstances();
        initListeners();
        checkDriverLogged();
        initHandler();

        // The minute-tick receiver stays registered until onDestroy, across stops and starts.
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Releases what onCreate, initUI and onMapLoaded set up: the minute-tick receiver, the ticker,
     * the multiplier listener, a pending occupy confirmation and the location updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        unregisterReceiver(timeReceiver);
        stopRepeatingTask();
        isConnectionDialogOpen = false;
        if (mMultiplierListener != null) {
            mMultiplierListener.remove();
            mMultiplierListener = null;
        }
        cancelPendingConfirmation();
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    // Eventos
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBadge event) {

        // Refreshes the bell icon when another component signals a badge change.
        if (event.isUpdate()) {
            updateBadge();
        }

    }

    /**
     * With unread notifications, shows a red ringing bell and a tooltip; otherwise a white
     * outlined bell. newDrawable plus mutate gives a private copy, so the color filter does not
     * change the shared drawable used elsewhere.
     */
    private void updateBadge() {

        if (mPrefs.getInt("badge_notification") > 0) {
            Drawable badge = getResources().getDrawable(R.drawable.ic_bell_ring_outline_white_24dp).getConstantState().newDrawable();
            badge.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            mNotifications.setImageDrawable(badge);
            mNotifications.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));
            showAlertNotifications();
        } else {
            Drawable cleanBadge = getResources().getDrawable(R.drawable.ic_bell_outline_black_24dp).getConstantState().newDrawable();
            cleanBadge.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            mNotifications.setImageDrawable(cleanBadge);
            mNotifications.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionEvent event) {
        Log.d(TAG, "checkConections" + event.isState());
        checkConnections();
    }

    // Current Location
    public void addCurrentLocationMarker(LatLng latLng) {
        // The first call creates the driver marker centered on its position and turns off the
        // built-in location layer, so only one driver symbol shows. Later calls only move it.
        // updateUI resets the field whenever it clears the map.
        if (currentLocationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.position(latLng)
                    .anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_driver_marker));

            currentLocationMarker = mGoogleMap.addMarker(markerOptions);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // The permission check above is required because setMyLocationEnabled throws
            // SecurityException without location permission.
            mGoogleMap.setMyLocationEnabled(false);

        } else {
            currentLocationMarker.setPosition(latLng);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted()");
    }

    /**
     * A permission denied with "don't ask again" can only be granted from system settings, so that
     * dialog is offered.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // Handle negative button on click listener
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Display app settings dialog
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions then calls the PermissionCallbacks and reruns any
        // @AfterPermissionGranted method for the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Pairs with onStop. Attaching the auth listener triggers the vehicle check. Each start also
     * rechecks connectivity, permissions, GPS, the chat counter, the balance menu entry, the
     * update deadline, the keep-screen-on preference and the drawer header.
     */
    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        mAuth.addAuthStateListener(mAuthListener);
        // Attached here only after the first map load; before that, onMapLoaded attaches it.
        if (mRideListener != null && isMapLoaded)
            mDatabase.child("viajes_moviles").child(mPrefs.getTaxi()).addValueEventListener(mRideListener);

        updateBadge();
        checkConnections();
        startRepeatingTask();

        // Requests the larger permission set when the package checked by isTaxiPayInstalled is
        // present.
        if (isTaxiPayInstalled(getPackageManager())) {
            initPermissionsTaskTaxiPay();
        } else {
            initPermissionsTask();
        }

        // Paired with the unregister in onStop.
        registerReceiver(mGpsSwitchStateReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        if (!isGpsEnabled(this))
            mGPSManager.checkGpsStatus();

        if (mCurrentRide != null) {
            // The unread chat count for the current trip comes from the local database.
            int unseen = mTaxiDB.getUnseenCount(mCurrentRide.getViaje_id());

            if (unseen == 0) {
                mChat.setText("CHAT");
            } else {
                mChat.setText(String.format("CHAT (%s)", unseen));
            }
        } else {
            mChat.setText("CHAT");
        }

        // The balance menu entry is shown only when prefs enable it.
        if (mPrefs.getAccountBalance()) {
            mNavigationView.getMenu().findItem(R.id.nav_account_balance).setVisible(true);
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_account_balance).setVisible(false);
        }

        checkVersion();

        // Applies the keep-screen-on preference on every start, so a change made in settings takes
        // effect on return.
        if (mPrefs.getKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        initProfile();
    }

    /**
     * Undoes the registrations made in onStart: EventBus, the ride listener, the ticker, the auth
     * listener and the GPS receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        if (mRideListener != null)
            mDatabase.child("viajes_moviles").child(mPrefs.getTaxi()).removeEventListener(mRideListener);

        stopRepeatingTask();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }

        unregisterReceiver(mGpsSwitchStateReceiver);

    }

    // Taxi-Metro
    public void requestLocationUpdates() {
        // Delivers locations to mLocationCallback on the calling thread's looper, which is the
        // main thread since onMapLoaded calls this. Without location permission the client throws
        // SecurityException, which is logged.
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (final SecurityException e) {
            Log.e(TAG, "Lost location permission. Could not request updates. " + e);
        }
    }

    /**
     * Stores every location. The camera follows it only in bearing mode, set either from prefs or
     * by a drawn route.
     */
    public void onNewLocation(Location lastLocation) {
        mLastLocation = lastLocation;

        if (!(mPrefs.isBearingEnable() || isBearingEnable))
            return;

        updateDriverLocation();

    }

    /**
     * Needs mLastLocation to be set. It moves the driver marker, then animates to the location
     * with its bearing at zoom 17. The second animation replaces the first plain move with one
     * that also rotates and zooms.
     */
    public void updateDriverLocation() {

        if (mGoogleMap == null)
            return;

        final LatLng driverLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        addCurrentLocationMarker(driverLocation);
        float currentDegree = mLastLocation.getBearing();

        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(driverLocation));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(driverLocation)
                .bearing(currentDegree)
                .zoom(17)
                .build();

        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


    }

    /**
     * Rotation in degrees, from 0 when collapsed to 180 when expanded, driven by onSlide.
     */
    public void setLeftButtonRotation(float rotate) {
        mLeftButton.setRotation(rotate);
    }

    /**
     * Callback from mGPSManager; a disabled result shows the blocking GPS dialog.
     */
    @Override
    public void onGpsSettingStatus(boolean enabled) {
        Log.d(TAG, "onGpsSettingStatus: " + enabled);
        if (!enabled) {
            buildAlertMessageNoGps();
        }
    }

    @Override
    public void onGpsAlertCanceledByUser() {
        Log.d(TAG, "onGpsAlertCanceledByUser: ");
    }

    /**
     * Points the default FirebaseFunctions instance, which mFunctions also holds, at the host and
     * port stored in prefs.
     */
    public void emulatorSettings() {

        FirebaseFunctions.getInstance()
                .useEmulator(mPrefs.getFunctionsEmulatoHost(), mPrefs.getFunctionsEmulatoPort());

        Log.d(TAG, "emulatorSettings: "
                + " http://" + String.format("%s:%s", mPrefs.getFunctionsEmulatoHost(), mPrefs.getFunctionsEmulatoPort()));
    }

    /**
     * Stores the map and applies the settings; onMapLoaded follows after the first render.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setDefaultMapSettings();
    }

    /**
     * Starts location tracking, marks the map as loaded so onStart attaches the ride listener on
     * later starts, attaches it now, and shows the tutorial until it is marked as seen.
     */
    @Override
    public void onMapLoaded() {

        initLocationTracking();

        isMapLoaded = true;

        if (mRideListener != null)
            mDatabase.child("viajes_moviles").child(mPrefs.getTaxi()).addValueEventListener(mRideListener);

        if (!mPrefs.getBoolean("tutorial_new_ui")) {
            dialogTutorial();
        }

    }

    /**
     * Creates the client and callback, then requests continuous updates and one last-known
     * location. Until this runs, mFusedLocationClient is null, and getLastLocation and the marker
     * code in updateUI skip their work.
     */
    private void initLocationTracking() {
        // location tracking
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                onNewLocation(locationResult.getLastLocation());
            }
        };

        createLocationRequest();
        requestLocationUpdates();
        getLastLocation(false);

    }

    /**
     * Opens the payment link in a browser. A null link or no app able to open it is caught and
     * shows a toast.
     */
    public void abrirEnlaceMercadoPago(String enlaceMercadoPago) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(enlaceMercadoPago));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No se pudo abrir el enlace. Asegúrate de tener un navegador instalado.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog before the call; the caller's listener hides it. Sends the API
     * key, the vehicle as client id, the integer amount and a one-space description, and returns
     * the function's data map.
     */
    private Task<Map<String, Object>> createFrequencyPayment(Integer amount) {

        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefs.getApiKey());
        data.put("clientId", mPrefs.getTaxi());
        data.put("amount", amount);
        data.put("description", " ");

        Log.d("Payment", data.toString());
        showProgressDialog(getString(R.string.link_payment));
        return mFunctions
                .getHttpsCallable("V2CreatePayment")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Top-up dialog: an empty amount shows a toast and keeps nothing. The amount must be an
     * integer string, since Integer.parseInt throws NumberFormatException for text like 12.5. On
     * success, the reply's data.init_point link is opened.
     */
    public void showCustomDialog(Context context) {
        // Crear un constructor de diálogo
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflar el diseño personalizado
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.payment_custom_dialog_layout, null);

        // Configura los elementos del diseño
        TextInputEditText editTextMonto = dialogView.findViewById(R.id.editTextMonto);

        builder.setView(dialogView)
                .setTitle("Recargar saldo")
                .setPositiveButton("Generar link", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Obtener los valores ingresados
                        String valor1 = editTextMonto.getText().toString();

                        // Validar los campos
                        if (valor1.isEmpty()) {
                            Toast.makeText(context, "Por favor complete todos los campos", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // On failure an error dialog shows; a reply without data only closes the
                        // progress dialog.
                        createFrequencyPayment(Integer.parseInt(valor1))
                                .addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Map<String, Object>> task) {
                                        hideProgressDialog();
                                        if (task.isSuccessful()) {
                                            Map<String, Object> result = task.getResult();
                                            final Map data = (Map) result.get("data");

                                            if (data != null) {
                                                String init_point = (String) data.get("init_point");
                                                abrirEnlaceMercadoPago(init_point);
                                            }
                                        } else {
                                            Exception e = task.getException();
                                            Log.w(TAG, "createFrequencyPayment:onFailure", e);
                                            dialogBalance("Ocurrió un error", "Por favor intente más tarde");
                                        }
                                    }
                                });

                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Mostrar el diálogo
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the chosen screen or action. Always returns true, so the tapped item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {

            case R.id.nav_account:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.nav_contact:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
            case R.id.nav_notifications:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.nav_rides:
                startActivity(new Intent(this, HistorialActivity.class));
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.nav_suggetion:
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?usp=sf_link"));

                startActivity(browse);
                break;
            case R.id.nav_tutorial:
                Uri uri = Uri.parse(getString(R.string.link_tutorial_youtube));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.nav_account_balance:
                getBalance();
                mDrawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_emulator:
                startActivity(new Intent(this, FunctionsEmulatorActivity.class));
                break;
            case R.id.nav_restart:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;

            case R.id.nav_signout:
                // Sign-out is allowed only with no stored trip and when not occupied. It first
                // sets status 7 on the server, and switchState then signs out.
                if (mPrefs.getTrip().isEmpty() && mPrefs.getStatus() != 2) {
                    switchState(mPrefs.getTrip(), 7, true);
                    mDrawer.closeDrawers();
                } else {
                    Toast.makeText(this, getString(R.string.finalizar_viaje_cerrar_sesion),
                            Toast.LENGTH_LONG).show();
                }

                break;

        }

        return true;
    }

    private void openDrawer() {
        if (mDrawer != null && !mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Frames the marker and the driver when a marker exists, otherwise centers on the driver.
     * Ignored before the map is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CenterMapEvent center) {
        Log.d(TAG, "onMessageEvent(center)");
        if (center.isCenter()) {
            if (mGoogleMap != null) {
                if (mUserMarker != null) {
                    getLastLocation(true);
                } else {
                    getLastLocation(false);
                }
            }
        }
    }

    // region Taxi-metro opration
    private TaxiDB mTaxiDB;

    /**
     * Local taximeter store keyed by trip id or local ride id. switchState creates and deletes its
     * records, and updateUI and AmountEvent read them.
     */
    private TaximeterLab mTaximeterLab;

    /**
     * Shows the live taximeter: the discounted amount with two decimals, whole minutes from
     * seconds, and kilometres from meters. For 125 s and 1530 m it shows 2 minutes and 1.53,
     * written 1,53 under a default locale that uses a decimal comma.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("DefaultLocale")
    public void onMessageEvent(AmountEvent event) {

        double amount = event.getEntity().amount;
        int discount = event.getEntity().discount;
        double discountedAmount = TaximeterEntity.calculateDiscountedAmount(
            amount,
            discount,
            event.getEntity().initialAmount
        );

        mRideAmount.setText(String.format("%.2f", discountedAmount));
        mRideMin.setText(String.format("%s", event.getEntity().seconds / 60));
        mRideKm.setText(String.format("%.2f", (float) event.getEntity().meters / 1000));
        mRideDiscount.setText(String.format("%s", discount));

    }

    /**
     * Seeds tenants/<tenant>/viajes/<rideId>/taximeter with starting values. It skips rides with
     * only a local id, a disabled taximeter, a fixed price, or a missing tenant. Write failures
     * and exceptions are only logged.
     */
    @SuppressLint("DefaultLocale")
    private void pushInitialTaximeterToFirebase(String rideId, TaximeterEntity entity) {

        if (rideId == null || rideId.isEmpty()) {
            Log.d(TAG, "pushInitialTaximeterToFirebase: No tripId, skipping");
            return;
        }

        if (!mPrefs.getTaximeterOn()) {
            Log.d(TAG, "pushInitialTaximeterToFirebase: Taximeter not enabled, skipping");
            return;
        }

        if (mPrefs.getTripFixedPrice()) {
            Log.d(TAG, "pushInitialTaximeterToFirebase: Fixed price trip, skipping");
            return;
        }

        String tenant = mPrefs.getTenant();
        if (tenant == null || tenant.isEmpty()) {
            Log.d(TAG, "pushInitialTaximeterToFirebase: No tenant, skipping");
            return;
        }

        try {
            DatabaseReference database = FirebaseDatabase.getInstance()
                .getReference("tenants")
                .child(tenant)
                .child("viajes")
                .child(rideId)
                .child("taximeter");

            double initialAmount = entity.amount;
            int discount = entity.discount;
            double discountedAmount = TaximeterEntity.calculateDiscountedAmount(
                initialAmount,
                discount,
                entity.initialAmount
            );

            Map<String, Object> updateData = new HashMap<>();
            // Rounds to two decimals by formatting with Locale.US, so the decimal point always
            // parses back; for example 123.456 is stored as 123.46.
            updateData.put("amount", Double.parseDouble(String.format(Locale.US, "%.2f", initialAmount)));
            updateData.put("km", 0.0);
            updateData.put("meters", 0);
            updateData.put("wait_time", 0);
            updateData.put("max_speed", 0.0);
            // The database fills in its own server time when the write is applied.
            updateData.put("last_update", ServerValue.TIMESTAMP);
            updateData.put("discount_percentage", discount);
            updateData.put("discounted_amount", Double.parseDouble(String.format(Locale.US, "%.2f", discountedAmount)));

            database.updateChildren(updateData)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "Initial taximeter pushed to Firebase"))
                .addOnFailureListener(e -> Log.e(TAG, "Failed to push initial taximeter", e));

        } catch (Exception e) {
            Log.e(TAG, "Error pushing initial taximeter to Firebase", e);
        }
    }

    /**
     * On a message from any non-empty sender, refreshes the chat button's unread count for the
     * current trip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.d(TAG, "onMessageEvent()");
        if (!event.getSender().isEmpty()) {
            if (mCurrentRide != null) {

                int unseen = mTaxiDB.getUnseenCount(mCurrentRide.getViaje_id());

                if (unseen == 0) {
                    mChat.setText("CHAT");
                } else {
                    mChat.setText(String.format("CHAT (%s)", unseen));
                }
            }
        }
    }

    /**
     * Only statuses 1, 2, 7 and 12 are handled here. Offers and accepted trips (3 and 4) reach
     * updateUI only through the ride listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        Log.d(TAG, "onMessageEvent()");

        if (event.getStatus() == 1 || event.getStatus() == 2 || event.getStatus() == 7 || event.getStatus() == 12) {
            updateUI(event.getStatus());
        }

    }

    /**
     * Waits for the passenger to confirm the occupancy, first tearing down any previous wait so
     * only one timer, dialog and listener exist. The Firestore document's status decides the
     * outcome: confirmed retries switchState at once, and rejected restores the screen once a
     * pending snapshot has been seen. When the timer ends it retries switchState anyway. Cancel
     * restores the screen without calling the server.
     */
    private void handlePendingOccupyConfirmation(final String rideId, final int status, int expiresIn, final int distanceMeters) {
        Log.d(TAG, "handlePendingOccupyConfirmation: trip=" + rideId + ", expiresIn=" + expiresIn);

        // Cancelar cualquier confirmación pendiente anterior ANTES de crear nueva
        cancelPendingConfirmation();

        // Resetear flag para nuevo ciclo
        mConfirmationListenerReady = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Esperando confirmación");
        builder.setMessage("El pasajero debe confirmar el inicio del viaje.\n\nTiempo restante: " + expiresIn + " segundos");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelPendingConfirmation();
                // Revertir estado
                updateUI(mPrefs.getStatus());
            }
        });

        mPendingConfirmationDialog = builder.create();
        mPendingConfirmationDialog.show();

        // Escuchar cambios en Firestore colección pending_occupy_confirmations
        String tenant = mPrefs.getTenant();
        // The path is built only for the log lines; the listener builds the same path through the
        // collection and document calls.
        String docPath = "tenants/" + tenant + "/pending_occupy_confirmations/" + rideId;
        
        Log.d(TAG, "=== DEBUG pending_occupy_confirmations (Firestore) ===");
        Log.d(TAG, "Tenant: " + tenant);
        Log.d(TAG, "Trip ID: " + rideId);
        Log.d(TAG, "Document path: " + docPath);
        Log.d(TAG, "Starting Firestore listener...");

        // Without an executor argument, Firestore delivers snapshots on the main thread, so the
        // toasts and switchState are called directly.
        mConfirmationListener = FirebaseFirestore.getInstance()
                .collection("tenants").document(tenant)
                .collection("pending_occupy_confirmations").document(rideId)
                .addSnapshotListener((snapshot, e) -> {
                    if (e != null) {
                        Log.e(TAG, "Firestore confirmation listener error: " + e.getMessage(), e);
                        return;
                    }
                    Log.d(TAG, "=== Firestore onEvent called ===");
                    Log.d(TAG, "Snapshot exists: " + (snapshot != null && snapshot.exists()));

                    if (snapshot != null && snapshot.exists()) {
                        String confStatus = snapshot.getString("status");
                        Log.d(TAG, "Status value: " + confStatus);

                        if ("confirmed".equals(confStatus)) {
                            Log.d(TAG, "Status is CONFIRMED - proceeding to occupy");
                            // The timer and listener are stopped first, so onFinish cannot start a
                            // second retry and later snapshots are not handled.
                            cancelPendingConfirmation();
                            Toast.makeText(this, "Pasajero confirmó el inicio del viaje", Toast.LENGTH_SHORT).show();
                            // Proceder a iniciar viaje
                            switchState(rideId, status, false);

                        } else if ("rejected".equals(confStatus)) {
                            // Ignorar REJECTED en la primera emisión (puede ser caché stale
                            // del rechazo anterior que aún no fue reemplazado por pending)
                            if (mConfirmationListenerReady) {
                                Log.d(TAG, "Status is REJECTED");
                                cancelPendingConfirmation();
                                Toast.makeText(this, "El pasajero rechazó el inicio del viaje.", Toast.LENGTH_LONG).show();
                                updateUI(mPrefs.getStatus());
                            } else {
                                Log.d(TAG, "Status is REJECTED but ignoring (stale cache, waiting for server update)");
                            }

                        } else if ("pending".equals(confStatus)) {
                            // Marcar que el listener recibió datos del servidor
                            mConfirmationListenerReady = true;
                            Log.d(TAG, "Status is: " + confStatus + " (listener ready, waiting for confirmed/rejected)");

                        } else {
                            Log.d(TAG, "Status is: " + confStatus + " (unknown)");
                        }
                    } else {
                        Log.d(TAG, "Document does NOT exist at this path");
                    }
                });

        Log.d(TAG, "Firestore SnapshotListener added successfully");

        // Timer de cuenta regresiva
        mPendingConfirmationTimer = new CountDownTimer(expiresIn * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With expiresIn 60, the first tick shows about 60 and the count drops by one per
                // second. Integer division truncates, so 59400 ms left shows 59.
                long secondsLeft = millisUntilFinished / 1000;
                if (mPendingConfirmationDialog != null && mPendingConfirmationDialog.isShowing()) {
                    mPendingConfirmationDialog.setMessage(
                            "El pasajero debe confirmar el inicio del viaje.\n\nTiempo restante: " + secondsLeft + " segundos");
                }
            }

            @Override
            public void onFinish() {
                // Timeout: proceder con fallback
                cancelPendingConfirmation();
                Toast.makeText(MapsActivity.this, "Tiempo de espera agotado. Intentando ocupar...", Toast.LENGTH_SHORT).show();
                // The timeout does not give up: it retries switchState with the same target, which
                // may ask for confirmation again.
                switchState(rideId, status, false);
            }
        }.start();
    }

    /**
     * Can be called repeatedly. It stops the timer, closes the dialog if it is showing, removes
     * the listener and resets the ready flag, skipping any field that is already null.
     */
    private void cancelPendingConfirmation() {
        if (mPendingConfirmationTimer != null) {
            mPendingConfirmationTimer.cancel();
            mPendingConfirmationTimer = null;
        }
        if (mPendingConfirmationDialog != null && mPendingConfirmationDialog.isShowing()) {
            mPendingConfirmationDialog.dismiss();
            mPendingConfirmationDialog = null;
        }
        if (mConfirmationListener != null) {
            mConfirmationListener.remove();
            mConfirmationListener = null;
        }
        mConfirmationListenerReady = false;
    }

// endregion

}
