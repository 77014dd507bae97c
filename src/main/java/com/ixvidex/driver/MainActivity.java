/*
 * Runs the driver's home screen for the older interface: on creation it routes the user to login,
 * vehicle selection or another screen, and otherwise signs the driver onto a vehicle, starts
 * PermanentService, subscribes to push topics and builds a two-tab pager. Shared state lives in
 * PrefsUtil, which every check reads (tenant, vehicle, connection flags, version limits, taximeter
 * data), and in a Firebase reference scoped to the tenant. Background code reports changes through
 * EventBus events, which refresh the status icons, badge, disable overlay and taximeter label.
 * Logout first calls a callable cloud function to change the driver state, then clears the vehicle
 * assignment in the database, and only then signs out of Firebase.
 */
package com.ixvidex.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixvidex.driver.adapters.PageAdapter;
import com.ixvidex.driver.events.CenterMapEvent;
import com.ixvidex.driver.events.ConnectionEvent;
import com.ixvidex.driver.events.EventBadge;
import com.ixvidex.driver.events.StatusEvent;
import com.ixvidex.driver.fragments.MapsFragment;
import com.ixvidex.driver.fragments.TripsFragment;
import com.ixvidex.driver.models.TaximeterModel;
import com.ixvidex.driver.services.PermanentService;
import com.ixvidex.driver.ui.BadgeUtils;
import com.ixvidex.driver.ui.CustomViewPager;
import com.ixvidex.driver.utils.PrefsUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also acts as the EasyPermissions callback target, so permission results forwarded from
 * onRequestPermissionsResult land in onPermissionsGranted and onPermissionsDenied below.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int RC_PERMISSIONS = 9001;

    // UI
    private LinearLayout mContainerOffline;
    private LinearLayout mContainerDeprecated;
    private LinearLayout mContainerDisable;
    private ImageView mServer;
    private ImageView mGps;
    private TextView mTaxi;

    // Utils
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
    /**
     * The hour-and-minute pattern above is compared against fixed clock times in timeReceiver,
     * while this day-month-year pattern formats the update deadline shown in the update dialog.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sDateFormatTwo = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Created first in initInstances; nearly every method below reads it, so no other method may
     * run before initInstances.
     */
    private PrefsUtil mPrefs;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu, which is why updateBadge checks for
     * null before drawing the badge.
     */
    private LayerDrawable mLayerDrawable;
    private CustomViewPager mPager;
    /**
     * Receives the once-a-minute time tick and offers the update dialog at three fixed times.
     * Example: at 16:00, with daysToUpdate 5, getCountOfDays returning 3 and versionMin 40 against
     * an installed code of 38, both numeric tests pass and the dialog shows the stored deadline;
     * at 16:01 the time test fails and nothing happens.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Date date = new Date();
            String updateTime = sDateFormat.format(date);

            // contains is used on the formatted "HH:mm" text, so a match only happens during the
            // exact minute; the dialog can appear at most once per matching tick.
            if ((updateTime.contains("08:00") || updateTime.contains("16:00") || updateTime.contains("02:00")) &&
                    mPrefs.getDaysToUpdate() > getCountOfDays() && mPrefs.getVersionMin() > getVersionCode()) {
                dialogUpdate(sDateFormatTwo.format(mPrefs.getTimestampUpdate()));
            }
        }
    };

    // Permissions
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    // Firebase
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser mUser;
    private FirebaseFunctions mFunctions;

    /**
     * Called from onStart on every start, so the request is repeated each time the activity
     * becomes visible while a permission is still missing.
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    public void initPermissionsTask() {
        Log.d(TAG, "initPermissionsTask()");
        // Asks only when at least one permission in PERMISSIONS is missing; when all are held the
        // method does nothing.
        if (!hasLocationAndStoragePermissions()) {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS, PERMISSIONS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Routing inside initInstances may call finish(), but the receiver is still registered on
        // the next line; onDestroy unregisters it, so the pair stays balanced in both cases.
        initInstances();
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Builds the Firebase and prefs handles, then picks a destination: with no signed-in user it
     * opens a login screen, otherwise either MapsActivity or this screen's own setup. The setup
     * branch (initListeners then checkUserLogged) is the only path that fills in the views used by
     * onStart.
     */
    private void initInstances() {
        mPrefs = new PrefsUtil(this);
        mAuth = FirebaseAuth.getInstance();
        // All later database paths (moviles/...) are relative to this tenant node, so the tenant
        // stored in prefs must be set before this screen opens.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("tenants").child(mPrefs.getTenant());
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mFunctions = FirebaseFunctions.getInstance();

        getToken();

        mPrefs.updateNewUI(true);

        if (mUser == null) {
            if (mPrefs.getNewUI()) {
                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                startActivity(new Intent(this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        } else {
            if (mPrefs.getNewUI()) {
                startActivity(new Intent(this, MapsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                // The listener must exist before onStart registers it; checkUserLogged then either
                // leaves for sign-in or builds the UI through checkUserCar.
                initListeners();
                checkUserLogged();
            }
        }
    }

    /**
     * Registered in onStart and removed in onStop. Firebase calls it once when it is added and
     * again on each sign-in or sign-out, so every start re-runs the vehicle ownership check and
     * the GPS prompt.
     */
    private void initListeners() {
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                mUser = firebaseAuth.getCurrentUser();
                if (mUser == null) {
                    startActivity(new Intent(MainActivity.this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    checkUserDatabase();
                    // Prompt the user to turn GPS ON
                    checkGPS();
                }
            }
        };
    }

    /**
     * Reads the vehicle's choferUid once. If the node is missing, or holds a uid other than the
     * current user's, the driver is unsubscribed from their personal topics, signed out and sent
     * to sign-in. If it is present but empty, this user claims the vehicle through updateUser. If
     * it already matches, nothing changes.
     */
    private void checkUserDatabase() {
        Log.d(TAG, "checkUserDatabase()");
        // Check for driver changes
        mDatabase.child("moviles").child(mPrefs.getTaxi()).child("choferUid").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String choferUid = dataSnapshot.getValue(String.class);
                    Log.d(TAG, "onDataChange: uid: " + choferUid);
                    if (choferUid != null && !choferUid.isEmpty()) {
                        // A different uid means another driver took this vehicle, so this session
                        // gives it up instead of overwriting the assignment.
                        if (!choferUid.equals(mUser.getUid())) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(mUser.getUid() + "_" + mPrefs.getTenant());
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());
                            // Removed first, so the sign-out does not open sign-in a second time.
                            mAuth.removeAuthStateListener(mAuthListener);
                            FirebaseAuth.getInstance().signOut();
                            hideProgressDialog();
                            startActivity(new Intent(MainActivity.this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    } else {
                        // A null or empty uid means no driver holds the vehicle, so the current
                        // user is written in as its driver.
                        updateUser();
                    }
                } else {
                    // No choferUid node at all is handled the same way as a foreign owner: the
                    // session is ended locally.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mUser.getUid() + "_" + mPrefs.getTenant());
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());
                    FirebaseAuth.getInstance().signOut();
                    hideProgressDialog();
                    startActivity(new Intent(MainActivity.this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * A session needs a user, a tenant and an API key; if any is missing the screen goes to
     * sign-in, otherwise vehicle setup continues. The service start that follows runs on both
     * branches.
     */
    private void checkUserLogged() {
        // Are we logged?
        if (mUser == null || mPrefs.getTenant().isEmpty() || mPrefs.getApiKey().isEmpty()) {
            startActivity(new Intent(this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            checkUserCar();
        }
        // Init Permanent Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a service started from the background has to be started as a
            // foreground service, and it must then call startForeground soon after.
            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), PermanentService.class));
        } else {
            getApplicationContext().startService(new Intent(getApplicationContext(), PermanentService.class));
        }
    }

    /**
     * An empty vehicle id sends the driver to VehiclesActivity to pick one. With a vehicle set,
     * this starts the service if needed, subscribes to tenant-wide and vehicle-specific push
     * topics, and builds the UI.
     */
    private void checkUserCar() {
        // Check car
        if (mPrefs.getTaxi().isEmpty()) {
            startActivity(new Intent(this, VehiclesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            // Start service if car is present
            if (!IxvidexApp.isServiceRunning(this, PermanentService.class)) {
                // The running check avoids a second start request when checkUserLogged's start has
                // already brought the service up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(new Intent(getApplicationContext(), PermanentService.class));
                } else {
                    getApplicationContext().startService(new Intent(getApplicationContext(), PermanentService.class));
                }
            }

            // Topic names join fixed prefixes with the tenant, for example "drivers_" plus the
            // tenant id; the vehicle topic is the taxi id, "_", then the tenant id, which matches
            // the topics removed on sign-out.
            FirebaseMessaging.getInstance().subscribeToTopic("chofer_" + mPrefs.getTenant());
            FirebaseMessaging.getInstance().subscribeToTopic("drivers_" + mPrefs.getTenant());
            FirebaseMessaging.getInstance().subscribeToTopic(mPrefs.getTenant());
            FirebaseMessaging.getInstance().subscribeToTopic("ixvidex");
            FirebaseMessaging.getInstance().subscribeToTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());

            // initUI has to run first because checkGpsEnabled (through checkConnections) and
            // initAnim use the ImageViews it looks up.
            initUI();
            checkGpsEnabled();
            initAnim();
        }
    }

    /**
     * Looks up the overlay containers and status icons, shows the vehicle id, and connects the
     * pager to the tabs. Tab 0 holds trips and tab 1 holds the map, in the order that
     * initViewPager adds the fragments.
     */
    private void initUI() {
        mContainerOffline = (LinearLayout) findViewById(R.id.content_main_offline);
        mContainerDeprecated = (LinearLayout) findViewById(R.id.content_main_update);
        mContainerDisable = (LinearLayout) findViewById(R.id.content_main_disable);
        mGps = (ImageView) findViewById(R.id.ivGps);
        mServer = (ImageView) findViewById(R.id.ivServer);
        mTaxi = (TextView) findViewById(R.id.tvMovil);
        mTaxi.setText(mPrefs.getTaxi());

        mPager = (CustomViewPager) findViewById(R.id.content_main_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        initViewPager(mPager);
        // Swiping is turned off, so the only way to change pages is through the tabs.
        mPager.setPagingEnabled(false);
        tabLayout.setupWithViewPager(mPager);
        TabLayout.Tab tabViajes = tabLayout.getTabAt(0);
        if (tabViajes != null) {
            tabViajes.setIcon(R.drawable.ic_taxi_white_24dp);
        }
        TabLayout.Tab tabMapa = tabLayout.getTabAt(1);
        if (tabMapa != null) {
            tabMapa.setIcon(R.drawable.ic_google_maps_white_24dp);
        }
        // Selecting the map tab (position 1) posts a CenterMapEvent so that subscribers can
        // re-center the map whenever it comes into view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    EventBus.getDefault().post(new CenterMapEvent(true));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * One Animation instance is shared by both icons, so they blink in step.
     */
    private void initAnim() {
        // Blinking Icons
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking);
        mServer.setAnimation(animation);
        mGps.setAnimation(animation);
    }

    /**
     * Checks every permission listed in PERMISSIONS, which are fine location and phone calls.
     */
    private boolean hasLocationAndStoragePermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    /**
     * PageAdapter receives the fragments in tab order with empty titles; the tab icons are set
     * afterwards in initUI.
     */
    private void initViewPager(ViewPager viewPager) {
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
        adapter.addFragment(new TripsFragment(), "");
        adapter.addFragment(new MapsFragment(), "");
        viewPager.setAdapter(adapter);
    }

    /**
     * Only prompts the user; unlike checkGpsEnabled, it neither stores the provider state nor
     * updates the icons.
     */
    private void checkGPS() {
        // Prompt the user to turn GPS ON
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. "Yes" opens the system location settings,
     * and "No" just closes the dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_disable))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Reads the connection and GPS flags cached in prefs rather than querying the system, so the
     * icons are only as current as the last value written by updateGps or by whatever posts
     * ConnectionEvent.
     */
    private void checkConnections() {
        // Server connection status
        mServer.setImageResource(mPrefs.getConnection() ? R.drawable.ic_server_network_white_24dp : R.drawable.ic_server_network_off_white_24dp);
        // MULTIPLY tints the white icon green when the flag is true and red when it is false.
        mServer.setColorFilter(ContextCompat.getColor(this, mPrefs.getConnection() ? R.color.colorGreen : R.color.colorRed), PorterDuff.Mode.MULTIPLY);

        // Check gps connection
        mGps.setImageResource(mPrefs.getGps() ? R.drawable.ic_crosshairs_gps_white_24dp : R.drawable.ic_crosshairs_gps_off_white_24dp);
        mGps.setColorFilter(ContextCompat.getColor(this, mPrefs.getGps() ? R.color.colorGreen : R.color.colorRed), PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Saves the live GPS provider state into prefs before redrawing, so checkConnections draws it
     * accurately.
     */
    private void checkGpsEnabled() {
        // Store the GPS provider state and refresh the status icons
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mPrefs.updateGps(gpsStatus);
            checkConnections();
        }
    }

    /**
     * Only status value 12 shows the disable overlay; any other value hides it. onMessageEvent
     * applies the same rule to pushed status changes.
     */
    private void checkDisable() {
        // Show overlay if disable
        if (mPrefs.getStatus() == 12) {
            mContainerDisable.setVisibility(View.VISIBLE);
        } else {
            mContainerDisable.setVisibility(View.GONE);
        }
    }

    /*
     *   Badge count for notifications
     */

    private void updateBadge() {
        // Called from onStart before the menu exists and again from onCreateOptionsMenu, so the
        // badge is drawn whichever of the two runs last.
        if (mLayerDrawable != null) {
            // Zero and negative stored counts are both shown as a count of 0.
            if (mPrefs.getInt("badge_notification") > 0) {
                BadgeUtils.setBadgeCount(this, mLayerDrawable, mPrefs.getInt("badge_notification"));
            } else {
                BadgeUtils.setBadgeCount(this, mLayerDrawable, 0);
            }
        }
    }

    /**
     * Assign the current driver to the vehicle on database.
     */
    private void updateUser() {
        Log.d(TAG, "updateUser()");
        // Keys are slash paths under the tenant node, so updateChildren writes all five vehicle
        // fields in one atomic multi-path update. Missing photo or name values are stored as empty
        // strings.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferFoto", mUser.getPhotoUrl() != null ? mUser.getPhotoUrl().toString() : "");
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferNombre", mUser.getDisplayName() != null ? mUser.getDisplayName() : "");
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferUid", mUser.getUid());
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferAsignado", true);
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/token", mPrefs.getToken());

        mDatabase.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "updateUser");
                }
            }
        });
    }

    /**
     * Clears the driver fields on the vehicle, since setting a child to null in updateChildren
     * deletes it. Only when that write succeeds does it remove the topics and sign out of
     * Firebase; on failure the driver stays signed in and sees a toast. The progress dialog opened
     * in switchState is closed on both paths.
     */
    public void signOut() {
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferAsignado", false);
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferUid", null);
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferNombre", null);
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/choferFoto", null);
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/chofer_id", null);
        childUpdates.put("/moviles/" + mPrefs.getTaxi() + "/token", null);

        mDatabase.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mUser.getUid() + "_" + mPrefs.getTenant());
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mPrefs.getTaxi() + "_" + mPrefs.getTenant());
                    FirebaseAuth.getInstance().signOut();
                    hideProgressDialog();
                    startActivity(new Intent(MainActivity.this, SignInOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    hideProgressDialog();
                    Toast.makeText(MainActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Acts only after the update deadline stored in prefs has passed and only when the installed
     * code is older than versionMin. In that case getCountOfDays returns 0, so the pager and
     * offline views are hidden and the deprecated-version panel is shown.
     */
    private void checkVersion() {
        // Deprecated version of apk
        if (mPrefs.getTimestampUpdate() < System.currentTimeMillis()) {
            if (mPrefs.getVersionMin() > getVersionCode()) {
                if (getCountOfDays() == 0) {
                    mPager.setVisibility(View.GONE);
                    mContainerOffline.setVisibility(View.GONE);
                    mContainerDeprecated.setVisibility(View.VISIBLE);
                } else {
                    mPager.setVisibility(View.VISIBLE);
                    mContainerOffline.setVisibility(View.GONE);
                    mContainerDeprecated.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Count days remaining until update deadline.
     *
     * @return long.
     */
    public long getCountOfDays() {

        // Example: a deadline 3.5 days ahead gives a diff of about 302,400,000 ms, which toDays
        // truncates to 3. A deadline that has already passed falls through to the final return of
        // 0.
        long dateBeg = mPrefs.getTimestampUpdate();
        long dateEnd = System.currentTimeMillis();

        long diff = dateBeg - dateEnd;

        if (diff > 0) {
            return TimeUnit.MILLISECONDS.toDays(diff);
        } else if (mPrefs.getTimestampUpdate() > System.currentTimeMillis()) {
            return mPrefs.getDaysToUpdate();
        }

        // Zero means the deadline has been reached; timeReceiver and checkVersion both rely on it.
        return 0;
    }

    /**
     * Get version of installed app.
     *
     * @return int.
     */

    public int getVersionCode() {
        // Returns 0 when the package lookup fails, so any positive versionMin then counts as newer
        // than the installed app.
        PackageManager manager = this.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(MainActivity.class.getSimpleName(), e.getMessage());
        }
        return code;
    }

    @Override
    public void onBackPressed() {
        // Send the app to the home screen instead of navigating back
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(setIntent);
    }

    /**
     * Registers for events and auth changes, then refreshes every piece of status UI from prefs.
     * These calls use views set up in initUI, so they rely on creation having gone through
     * checkUserCar.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        mAuth.addAuthStateListener(mAuthListener);
        updateBadge();
        checkConnections();
        checkVersion();
        checkDisable();

        initPermissionsTask();

        // Keep screen on
        if (mPrefs.getKeepScreenOn()) {
            // The keep-screen-on setting is applied on every start and always cleared in onStop.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Has taximeter configured.
        if (mPrefs.getTaximeterOn() && !mPrefs.getTaximeterPrice().isEmpty()) {
            // When the taximeter is on and a price is stored, the label shows the price, for
            // example "150" becomes "$150". Otherwise it shows the vehicle id and the stale price
            // is cleared.
            mTaxi.setText(String.format("$%s", mPrefs.getTaximeterPrice()));
        } else {
            mTaxi.setText(mPrefs.getTaxi());
            mPrefs.updateTaximeterPrice("");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the time receiver that onCreate registered.
        super.onDestroy();
        unregisterReceiver(timeReceiver);
        hideProgressDialog();
    }

    @Override
    public void onStop() {
        // Undoes what onStart registered. The null check covers creation paths where initListeners
        // never ran.
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Looks up the notification item and three items whose visibility depends on the tenant,
        // then draws the badge into the notification icon.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem itemNotificacion = menu.findItem(R.id.action_notification);
        final MenuItem itemcallBaseOne = menu.findItem(R.id.action_call_base_one);
        final MenuItem itemcallBaseTwo = menu.findItem(R.id.action_call_base_two);
        final MenuItem itemAccountBalance = menu.findItem(R.id.action_account_balance);

        // The cast requires the notification icon in menu_main to be a LayerDrawable; BadgeUtils
        // draws the count into it.
        mLayerDrawable = (LayerDrawable) itemNotificacion.getIcon();

        updateBadge();

        // Two tenant ids get extra items: the first shows both call-base items and the balance
        // item, the second only the balance item. Every other tenant sees none of the three.
        if (mPrefs.getTenant().equals("remisoeste")) {
            itemcallBaseOne.setVisible(true);
            itemcallBaseTwo.setVisible(true);
            itemAccountBalance.setVisible(true);
        } else if (mPrefs.getTenant().equals("radiotaxisj")) {
            itemcallBaseOne.setVisible(false);
            itemcallBaseTwo.setVisible(false);
            itemAccountBalance.setVisible(true);
        } else {
            itemcallBaseOne.setVisible(false);
            itemcallBaseTwo.setVisible(false);
            itemAccountBalance.setVisible(false);
        }
        return true;
    }

    /**
     * Posted from elsewhere; only events with isUpdate set redraw the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBadge update) {
        if (update.isUpdate()) {
            updateBadge();
        }
    }

    /**
     * Pushed counterpart of checkDisable, applying the same value-12 rule to the status carried in
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        Log.d(TAG, "onMessageEvent()");
        if (event.getStatus() == 12) {
            mContainerDisable.setVisibility(View.VISIBLE);
        } else {
            mContainerDisable.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws both status icons from prefs. The event is only a signal to re-read them, and its
     * fields are not used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionEvent connectionEvent) {
        Log.d(TAG, "checkConections");
        checkConnections();
    }

    /**
     * While the taximeter state is "busy" or "paying" the label shows the price; any other state
     * goes back to the vehicle id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaximeterModel taximeterModel) {
        if (taximeterModel.getState().equals("busy") ||
                taximeterModel.getState().equals("paying")) {
            mTaxi.setText(String.format("$%s", taximeterModel.getPrice()));
        } else {
            mTaxi.setText(mPrefs.getTaxi());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each case opens a screen or runs an action. All cases that break out fall through to the
        // superclass call at the end.
        switch (item.getItemId()) {
            case R.id.action_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.action_call_base_one:
                final Intent callIntentOne = new Intent(Intent.ACTION_CALL);
                callIntentOne.setData(Uri.parse("tel:" + "5550000001"));
                // Check self permissions.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the call permission the item is consumed silently. The permission
                    // itself is requested by initPermissionsTask on start.
                    return true;
                }
                startActivity(callIntentOne);
                break;
            case R.id.action_call_base_two:
                final Intent callIntentTwo = new Intent(Intent.ACTION_CALL);
                callIntentTwo.setData(Uri.parse("tel:" + "5550000002"));
                // Check self permissions.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                startActivity(callIntentTwo);
                break;
            case R.id.action_chats:
                startActivity(new Intent(this, ConversationsActivity.class));
                break;
            case R.id.action_history:
                startActivity(new Intent(this, HistorialActivity.class));
                break;
            case R.id.action_sugerencia:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://docs.google.com/forms/d/e/FORM_ID/viewform?usp=sf_link")));
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.action_account_balance:
                getBalance();
                break;
            case R.id.action_account_status:
                startActivity(new Intent(this, AccountStatusActivity.class));
                break;
            case R.id.action_bauchers:
                startActivity(new Intent(this, BauchersActivity.class));
                break;
            case R.id.action_logout:
                // Logout is allowed only when no trip is stored and the status is not 2, so the
                // trip id passed on is always empty.
                if (mPrefs.getTrip().isEmpty() && mPrefs.getStatus() != 2) {
                    switchState(mPrefs.getTrip());
                } else {
                    Toast.makeText(this, getString(R.string.finalizar_viaje_cerrar_sesion), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_update:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.url_app_google_play))));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, getString(R.string.error_google_play), Toast.LENGTH_LONG).show();
                    anfe.printStackTrace();
                }
                break;
            case R.id.action_force:
                // Kills the app's own process right away; nothing after this line runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
        }
        // Reached by every case except the two call items returning early for lack of permission.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Update driver state on database.
     */
    private void switchState(final String uidActivo) {
        // Shows a progress dialog, then asks the cloud function to change the driver state. If the
        // reply's data has result true, signOut continues the logout and closes the dialog when it
        // finishes. A false or missing result, an error map or a failed call closes the dialog and
        // shows a toast.
        showProgressDialog(getString(R.string.progress_signout));

        callSwitchState(uidActivo).addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
            @Override
            public void onComplete(@NonNull Task<Map<String, Object>> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "onComplete: " + task.getResult());

                    // The callable returns a map holding either a "data" map with a boolean
                    // "result" or an "error" map with a "message"; when both are present, data
                    // wins.
                    Map<String, Object> cloudResult = task.getResult();
                    Map<String, Object> cloudData = (Map<String, Object>) cloudResult.get("data");
                    Map<String, Object> cloudError = (Map<String, Object>) cloudResult.get("error");

                    if (cloudData != null) {
                        // A "result" that is false or missing leaves the driver signed in and
                        // asks for a retry.
                        boolean resultado = Boolean.TRUE.equals(cloudData.get("result"));
                        if (resultado) {
                            Log.d(TAG, "onComplete: " + cloudData.get("result").toString());
                            signOut();
                        } else {
                            hideProgressDialog();
                            Toast.makeText(MainActivity.this, "Error al actualizar estado. Reintentar", Toast.LENGTH_LONG).show();
                        }
                    } else if (cloudError != null) {
                        hideProgressDialog();
                        String error = (String) cloudError.get("message");
                        Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideProgressDialog();
                    Exception e = task.getException();
                    // A FirebaseFunctionsException shows its code name, for example "Error:
                    // UNAVAILABLE"; any other failure shows a generic retry message.
                    if (e instanceof FirebaseFunctionsException) {
                        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                        FirebaseFunctionsException.Code code = ffe.getCode();
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, String.format("Error: %s", code.name()), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "Error al actualizar estado. Reintentar", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the payload for the state-change function: the API key, the ride id, the vehicle, the
     * fixed state id 7 and the current taximeter state, data and enabled flag, all read from
     * prefs.
     */
    private Task<Map<String, Object>> callSwitchState(String uidActivo) {

        // Create the arguments to the callable function
        Map<String, Object> data = new HashMap<>();
        data.put("apiKey", mPrefs.getApiKey());
        data.put("ride_id", uidActivo);
        data.put("vehicle_id", mPrefs.getTaxi());
        data.put("state_id", 7);
        data.put("taximeter_state_id", mPrefs.getTaximeterState());
        data.put("taximeter_ride_data", mPrefs.getTaximeterData());
        data.put("virtual_taximeter_enabled", mPrefs.getTaximeterOn());

        // The call times out after 60 seconds. The continuation unwraps the response data as a
        // map, and because it reads the result, a failed call makes the returned task fail too.
        return mFunctions
                .getHttpsCallable("httpOnCallDriversStateChangeV2")
                .withTimeout(60, TimeUnit.SECONDS)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Asks the account-state function for the vehicle's balance only, with a 60-second timeout,
     * and logs and returns the response data as a map.
     */
    private Task<Map<String, Object>> getAmountDataFunction() {
        // Create the arguments to the callable function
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
                        Log.d(TAG, "Result: " + task.getResult().getData().toString());
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });

    }

    /**
     * Shows a loading dialog while the balance is fetched, then reports the outcome in a dialog:
     * the formatted balance, the server's error message, or a generic retry message.
     */
    private void getBalance() {

        showProgressDialog("Cargando...");

        getAmountDataFunction().addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
            @Override
            public void onComplete(@NonNull Task<Map<String, Object>> task) {

                // The loading dialog is dismissed before any branch, so every outcome ends with
                // only the result dialog on screen.
                hideProgressDialog();

                if (task.isSuccessful()) {

                    Map<String, Object> result = task.getResult();
                    Map<String, Object> data = (Map<String, Object>) result.get("data");
                    Map<String, Object> error = (Map<String, Object>) result.get("error");

                    if (data != null) {
                        // If data arrives without a balance, no dialog is shown at all.
                        if (data.get("balance") != null) {
                            dialogBalance("Saldo " + convertBalance(data.get("balance")), "");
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

    // Para pasar números a String de dos decimales por ejemplo 123456789.00 -> 123.456.789,00
    private String convertBalance(Object balance) {
        // German number formatting uses "." for grouping and "," for decimals, and both digit
        // limits force exactly two decimals. Example: 1234.5 gives "$1.234,50". The value must be
        // a Number for format to accept it.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.GERMAN);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        String amount = String.format("$%s", formatter.format(balance));
        return amount;
    }

    /**
     * Shows a title-only dialog when the message is null or empty; otherwise the message goes
     * below the title. It cannot be cancelled, only dismissed with the button.
     */
    private void dialogBalance(String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);

        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        // The empty handler is enough, because the dialog closes itself when the button is
        // pressed.
        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * The deadline text is substituted into the localized HTML message, and the result is parsed
     * with Html.fromHtml. The positive button opens the store link, and "later" just closes the
     * dialog.
     */
    private void dialogUpdate(String timestamp) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_update_title));
        builder.setMessage(Html.fromHtml(String.format(getString(R.string.dialog_update_message), timestamp)))
                .setPositiveButton(getString(R.string.dialog_update_title), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.url_app_google_play)));
                        startActivity(i);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_later), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        builder.create().show();
    }

    /**
     * Public with a View parameter, which is the signature an XML onClick handler needs. If no app
     * can handle the store link, a toast is shown instead of crashing.
     */
    public void updateApp(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.url_app_google_play))));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, getString(R.string.error_google_play), Toast.LENGTH_SHORT).show();
            anfe.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only logs the grant; the rerun of initPermissionsTask is handled by the annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted()");
    }

    /**
     * After a "never ask again" denial the system no longer shows the request prompt, so the only
     * way forward is the app settings screen that this dialog opens.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

}
