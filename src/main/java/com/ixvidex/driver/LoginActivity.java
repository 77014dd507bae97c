/*
 * Runs the driver sign-in screen. It gathers runtime permissions, checks that GPS is on, signs in
 * with Firebase email and password, and admits only accounts whose database record marks a driver
 * with a tenant and an API key. onCreate clears the stored taxi, tenant and API key, loads remote
 * config into preferences, builds the form, and asks for a permission set chosen by API level and
 * by whether the pay package is installed. A login tap then runs the GPS check, form validation,
 * Firebase sign-in and validateDriver, which either saves the tenant and API key and opens
 * VehiclesActivity or signs the user out and shows an error on the form.
 */
package com.ixvidex.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixvidex.driver.database.TaxiDB;
import com.ixvidex.driver.managers.GPSManager;
import com.ixvidex.driver.models.UserModel;
import com.ixvidex.driver.services.PermanentService;
import com.ixvidex.driver.utils.PrefsUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Login Class
 */
public class LoginActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks,
        GPSManager.GpsStatusDetectorCallBack {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Shared Firebase Auth instance: signIn opens the session, and validateDriver reads the
     * current user from it or signs that user out.
     */
    private FirebaseAuth mAuth;

    private TextInputEditText mPasswordField;
    private TextInputLayout mEmailTil, mPasswordTil;
    private AutoCompleteTextView mEmailField;
    /**
     * Local store of emails that signed in successfully. initUI feeds them to the email
     * autocomplete, and validateDriver adds to them.
     */
    private TaxiDB mTaxiDB;
    private ExtendedFloatingActionButton mLogin, mPermission;
    /**
     * Root of the Realtime Database; validateDriver reads the users/uid record under it.
     */
    private DatabaseReference mDatabase;
    /**
     * Preferences are cleared by initInstances, filled with remote settings by saveRemoteConfig,
     * and given the tenant and API key by validateDriver.
     */
    private PrefsUtil mPrefs;
    /**
     * This activity implements the GPS callback interface and forwards every activity result to
     * this manager.
     */
    private GPSManager mGPSManager;

    // Permisos
    private static final int RC_PERMISSIONS = 9001;
    /**
     * A separate request code for the pay package sets, so EasyPermissions re-runs only the
     * methods annotated with it after those requests.
     */
    private static final int RC_PERMISSIONS_TAXIPAY = 9002;
    /**
     * The base set plus the custom permission of the pay package.
     * hasLocationAndStoragePermissionsTaxiPay checks it, and it is requested as is below API 29.
     */
    private static final String[] PERMISSIONS_TAXIPAY = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.CALL_PHONE,
            "com.example.paydriver.data"
    };
    /**
     * The base set that every non-pay variant checks, whatever extra permissions that variant
     * requests.
     */
    private static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.CALL_PHONE
    };
    private ImageView mBackgroundImage;

    /**
     * Set up in initRemoteConfig and read in saveRemoteConfig, once defaults are set and a fetch
     * has finished.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Order matters: initUI needs mTaxiDB from here, and the permission tasks below need the
        // buttons that initUI finds.
        initInstances();
        initRemoteConfig();
        initUI();
        // The request set grows with the API level. Level 29 alone adds background location, and
        // level 33 and up adds notifications. The pay package, when it is installed, adds its
        // custom permission.
        if (isTaxiPayInstalled(getPackageManager())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                initPermissionsTaskTaxiPayApiTriramisu();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                initPermissionsTaskTaxiPayApiQ();
            } else {
                initPermissionsTaskTaxiPay();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                initPermissionsTaskApiTiramisu();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                initPermissionsTaskApiQ();
            } else {
                initPermissionsTask();
            }
        }
        getToken();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so returning to this screen also stops a
        // running PermanentService.
        stopTrackerService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result with its request code to mGPSManager, so it can pick out the answer
        // to its own GPS prompt.
        mGPSManager.checkOnActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a dialog that a pending sign-in may still be showing, so it does not outlive the
        // window.
        hideProgressDialog();
    }

    /**
     * Fetch Remote Config values
     */
    private void fetchRemoteConfig() {
        // Runs only after the defaults are set (see initRemoteConfig). fetchAndActivate makes
        // fetched values live at once, and saveRemoteConfig runs on failure too, so preferences
        // still get the defaults or the last activated values.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Firebase config fetch succeeded");
                        } else {
                            Log.d(TAG, "Firebase config fetch failed");
                        }
                        saveRemoteConfig();
                    }
                });
    }

    /**
     * Get app version from manifest
     */
    private String getVersion() {
        try {
            // Example: versionName 2.4 gives the label v2.4. If the package lookup fails, the
            // label is empty.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return String.format("v%s", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Validate permission
     */
    private boolean hasLocationAndStoragePermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    /**
     * Validate permission TaxiPay
     */
    private boolean hasLocationAndStoragePermissionsTaxiPay() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS_TAXIPAY);
    }

    /**
     * Initialize preferences, database, Firebase and GPS manager
     */
    private void initInstances() {
        mPrefs = new PrefsUtil(LoginActivity.this);
        mTaxiDB = new TaxiDB(LoginActivity.this);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Clearing these three on every create keeps a previous session's taxi, tenant and API key
        // out of a new login; validateDriver writes the tenant and API key back.
        mPrefs.updateTaxi("");
        mPrefs.updateTenant("");
        mPrefs.updateApiKey("");
        mGPSManager = new GPSManager(LoginActivity.this);
    }

    /**
     * Initialize remote configuration
     */
    private void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Cached values are reused for 3600 seconds, one hour, so a fetch within that window does
        // not reach the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The fetch is chained after the defaults from R.xml.config_defaults are set, so
        // saveRemoteConfig can fall back on those defaults when the fetch fails.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.config_defaults).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d(TAG, "onComplete -> setDefaultsAsync()");
                fetchRemoteConfig();
            }
        });
    }

    /**
     * UI initialization
     */
    private void initUI() {
        TextView legal = findViewById(R.id.legal);
        legal(legal);

        mPasswordField = findViewById(R.id.field_password);
        // Suggestions come from emails saved by validateDriver after earlier successful logins.
        // The list is read once here, so an email added later shows up only on the next create.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.select_dialog_item, mTaxiDB.fetchEmails());
        mEmailField = findViewById(R.id.field_email);
        // A threshold of 1 starts suggesting after the first typed character.
        mEmailField.setThreshold(1);
        mEmailField.setAdapter(adapter);
        mEmailTil = findViewById(R.id.til_email);
        mPasswordTil = findViewById(R.id.til_password);

        mLogin = findViewById(R.id.email_sign_in_button);
        mPermission = findViewById(R.id.permission_access_button);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // GPS is checked before the form. With GPS off, the tap only asks mGPSManager to
                // prompt, and the user must tap again once GPS is on.
                boolean gps_enabled = isGpsEnabled(LoginActivity.this);
                if (!gps_enabled) {
                    mGPSManager.checkGpsStatus();
                } else {
                    signIn(mEmailField.getText().toString(), mPasswordField.getText().toString());
                }
            }
        });

        // Lets the user re-run the same choice by API level and pay package as onCreate, for
        // example after declining the first request.
        mPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTaxiPayInstalled(getPackageManager())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        initPermissionsTaskTaxiPayApiTriramisu();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        initPermissionsTaskTaxiPayApiQ();
                    } else {
                        initPermissionsTaskTaxiPay();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        initPermissionsTaskApiTiramisu();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        initPermissionsTaskApiQ();
                    } else {
                        initPermissionsTask();
                    }
                }
            }
        });

        mBackgroundImage = findViewById(R.id.image);
        // Glide is bound to the application context rather than to the activity.
        Glide.with(getApplicationContext()).load(R.drawable.driver).into(mBackgroundImage);

        TextView appVersion = findViewById(R.id.app_version);
        appVersion.setText(getVersion());
    }

    /**
     * Validate that gps is enabled
     */
    private boolean isGpsEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Validate if taxipay is installed
     */
    private boolean isTaxiPayInstalled(PackageManager pm) {
        try {
            // Only the lookup's success matters: a missing package throws NameNotFoundException
            // and reads as not installed.
            pm.getPackageInfo("com.example.paydriver", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Legal UI
     */
    private void legal(TextView legal) {
        // The leading sentence plus the appended policy name form the whole text; only the
        // appended part is made clickable.
        String start = "Al continuar, acepto y reconozco que leí la ";
        SpannableStringBuilder sb = new SpannableStringBuilder(start);
        final String text = "Política de privacidad";
        sb.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("https://app.driverservice.example/assets/privacy/");
            }
        };
        // The span starts 22 characters from the end, the length of the appended text (8 + 1 + 2 +
        // 1 + 10 = 22), so only the policy name is clickable. Changing that text means this offset
        // must match its new length.
        sb.setSpan(clickableSpan, sb.length() - 22, sb.length(), 0);
        // Without LinkMovementMethod the span would draw, but taps would not reach it.
        legal.setMovementMethod(LinkMovementMethod.getInstance());
        legal.setText(sb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Parse the remote configuration JSON and save its values in preferences
     */
    private void saveRemoteConfig() {
        try {
            // The whole config is one JSON string under driver_app. Keys are read in order, so a
            // missing or mistyped key throws JSONException and skips every update after it, while
            // the updates before it are already saved.
            JSONObject configJson = new JSONObject(mFirebaseRemoteConfig.getString("driver_app"));
            mPrefs.updateTimestampUpdate(configJson.getLong("expiration_date_version"));
            mPrefs.updateVersionMin(configJson.getLong("min_version"));
            mPrefs.updateDaysToUpdate(configJson.getInt("days_to_update"));
            mPrefs.updateSeconds(configJson.getInt("location_report_seg"));
            mPrefs.updateMeters(configJson.getInt("location_report_mts"));
            mPrefs.updateSecondsFastest(configJson.getInt("location_report_seg_fastest"));
            mPrefs.updateMetersToFinish(configJson.getInt("meters_to_finish"));
            mPrefs.updateMaxSavedRecording(configJson.getInt("max_saved_recording"));
            mPrefs.updateNewUI(configJson.getBoolean("new_ui"));

            Log.d(TAG, "configJson:  " + configJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sign In
     *
     * @param email email
     * @param password password
     */
    private void signIn(String email, String password) {
        // Validation errors stop here, before the progress dialog appears.
        if (!validateForm()) {
            return;
        }

        // On success the dialog stays up, and validateDriver hides it on each of its outcomes.
        showProgressDialog(getString(R.string.ingresando));
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            validateDriver();
                        } else {
                            if (task.getException() == null) {
                                mPasswordTil.setError(getString(R.string.occurrio_error));
                            } else {
                                try {
                                    // Rethrowing lets the catch clauses sort the failure by
                                    // exception type. The first matching clause wins, and the
                                    // general Exception clause takes whatever the others miss.
                                    throw task.getException();
                                } catch (FirebaseAuthInvalidUserException e) {
                                    // An unknown or disabled account puts the error on the email
                                    // field.
                                    mEmailTil.setError(getString(R.string.error_email));
                                } catch (FirebaseAuthInvalidCredentialsException e) {
                                    // A bad password puts the error on the password field, with
                                    // the typed email formatted into the message.
                                    mPasswordTil.setError(String.format(getString(R.string.error_password), email));
                                } catch (FirebaseNetworkException e) {
                                    // A network failure is not a form error, so both fields are
                                    // cleared and a toast explains it instead.
                                    mEmailTil.setError(null);
                                    mPasswordTil.setError(null);
                                    Toast.makeText(LoginActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    mPasswordTil.setError(e.getMessage());
                                }
                            }
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Stop tracker service
     */
    private void stopTrackerService() {
        if (IxvidexApp.isServiceRunning(LoginActivity.this, PermanentService.class)) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), PermanentService.class));
        }
    }

    /**
     * Validate driver by user type, tenant and apiKey
     */
    private void validateDriver() {
        if (mAuth.getCurrentUser() != null) {
            // Reads users/uid once; the listener does not stay attached after this answer.
            mDatabase.child("users").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // A missing or empty record is treated like a disabled account.
                            if (dataSnapshot.hasChildren()) {
                                UserModel userModel = dataSnapshot.getValue(UserModel.class);
                                // Only a record whose userType is exactly driver passes. Any other
                                // type, or a null model, is refused with the disabled-account
                                // message.
                                if (userModel != null && userModel.getUserType() != null && userModel.getUserType().equals("driver")) {
                                    // A driver also needs a non-empty tenantId and apiKey;
                                    // otherwise the account counts as misconfigured, and the
                                    // message shows the user's display name.
                                    if (userModel.getTenantId() != null && !userModel.getTenantId().isEmpty() && userModel.getApiKey() != null && !userModel.getApiKey().isEmpty()) {
                                        mPrefs.updateTenant(userModel.getTenantId());
                                        mPrefs.updateApiKey(userModel.getApiKey());
                                        // The email is stored only here, after full validation, so
                                        // the autocomplete offers only emails that passed this
                                        // check.
                                        mTaxiDB.insertEmail(mAuth.getCurrentUser().getEmail());
                                        hideProgressDialog();
                                        startActivity(new Intent(LoginActivity.this, VehiclesActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        // finish() removes this screen from the back stack, so
                                        // Back from VehiclesActivity does not return to login.
                                        finish();
                                    } else {
                                        mEmailTil.setError(String.format(getString(R.string.invalid_configuration_user), mAuth.getCurrentUser().getDisplayName()));
                                        // Signing out on every refusal keeps a rejected account
                                        // from staying signed in to Firebase.
                                        FirebaseAuth.getInstance().signOut();
                                        hideProgressDialog();
                                    }
                                } else {
                                    mEmailTil.setError(String.format(getString(R.string.account_disable_user), mAuth.getCurrentUser().getEmail()));
                                    FirebaseAuth.getInstance().signOut();
                                    hideProgressDialog();
                                }
                            } else {
                                mEmailTil.setError(String.format(getString(R.string.account_disable_user), mAuth.getCurrentUser().getEmail()));
                                FirebaseAuth.getInstance().signOut();
                                hideProgressDialog();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A cancelled read, such as one denied by database rules, shows its
                            // message on the password field and ends the session like a refusal.
                            mPasswordTil.setError(databaseError.getMessage());
                            FirebaseAuth.getInstance().signOut();
                            hideProgressDialog();
                        }
                    }
            );
        }
    }

    /**
     * Form validation
     */
    private boolean validateForm() {
        // Errors from the last attempt are cleared first, so only the current problem is shown.
        mPasswordTil.setError(null);
        mEmailTil.setError(null);
        if (TextUtils.isEmpty(mEmailField.getText().toString())) {
            mEmailTil.setError(getString(R.string.necesario));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailField.getText().toString()).matches()) {
            mEmailTil.setError(getString(R.string.invalid_email));
            return false;
        }
        if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
            mPasswordTil.setError(getString(R.string.necesario));
            return false;
        }
        return true;
    }

    /**
     * Permission callback
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    public void initPermissionsTask() {
        // Used below API 29 without the pay package. Once a request under RC_PERMISSIONS is fully
        // granted, EasyPermissions calls the annotated method again, so the check then passes and
        // the buttons swap.
        Log.d(TAG, "initPermissionsTask()");
        if (hasLocationAndStoragePermissions()) {
            mPermission.hide();
            mLogin.show();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS, PERMISSIONS);
        }
    }

    /**
     * Permission callback
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void initPermissionsTaskApiQ() {
        // Used on API 29 to 32 without the pay package; it requests the base set plus background
        // location on 29 only.
        Log.d(TAG, "initPermissionsTask()");
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        };
        // From API 30 the system refuses background location asked for together with fine
        // location, so there the request leaves out the last entry.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Example: the three-entry array becomes fine location and phone calls only.
            permissions = Arrays.copyOf(permissions, permissions.length - 1);
        }
        // Only the base PERMISSIONS set is checked here, while the request below may also ask for
        // background location. The login button therefore appears once fine location and phone
        // calls are granted.
        if (hasLocationAndStoragePermissions()) {
            mPermission.hide();
            mLogin.show();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS, permissions);
        }
    }

    /**
     * Permission callback
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void initPermissionsTaskApiTiramisu() {
        // Used on API 33 and up without the pay package.
        Log.d(TAG, "initPermissionsTask()");
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.CALL_PHONE,
        };
        // Only the base PERMISSIONS set is checked here, while the request below also asks for
        // notifications. Background location is left out: the system refuses it when asked for
        // together with fine location. The login button therefore appears once fine location and
        // phone calls are granted.
        if (hasLocationAndStoragePermissions()) {
            mPermission.hide();
            mLogin.show();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS, permissions);
        }
    }

    /**
     * Permission TaxiPay callback
     */
    @AfterPermissionGranted(RC_PERMISSIONS_TAXIPAY)
    public void initPermissionsTaskTaxiPay() {
        // Used below API 29 when the pay package is installed; it requests and checks the same
        // PERMISSIONS_TAXIPAY set.
        Log.d(TAG, "initPermissionsTaskTaxiPay()");
        if (hasLocationAndStoragePermissionsTaxiPay()) {
            mPermission.hide();
            mLogin.show();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS_TAXIPAY, PERMISSIONS_TAXIPAY);
        }
    }

    /**
     * Permission TaxiPay callback
     */
    @AfterPermissionGranted(RC_PERMISSIONS_TAXIPAY)
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void initPermissionsTaskTaxiPayApiQ() {
        // Used on API 29 to 32 when the pay package is installed.
        Log.d(TAG, "initPermissionsTaskTaxiPay()");
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                "com.example.paydriver.data",
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        };
        // From API 30 the system refuses background location asked for together with fine
        // location, so there the request leaves out the last entry.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Example: the four-entry array keeps fine location, phone calls and the pay
            // permission.
            permissions = Arrays.copyOf(permissions, permissions.length - 1);
        }
        // Only PERMISSIONS_TAXIPAY is checked here, while the request below may also ask for
        // background location.
        if (hasLocationAndStoragePermissionsTaxiPay()) {
            mPermission.hide();
            mLogin.show();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS_TAXIPAY, permissions);
        }
    }

    /**
     * Permission TaxiPay callback
     */
    @AfterPermissionGranted(RC_PERMISSIONS_TAXIPAY)
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void initPermissionsTaskTaxiPayApiTriramisu() {
        // Used on API 33 and up when the pay package is installed.
        Log.d(TAG, "initPermissionsTaskTaxiPay()");
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.CALL_PHONE,
                "com.example.paydriver.data",
        };
        // Only PERMISSIONS_TAXIPAY is checked here, while the request below also asks for
        // notifications. Background location is left out: the system refuses it when asked for
        // together with fine location.
        if (hasLocationAndStoragePermissionsTaxiPay()) {
            mPermission.hide();
            mLogin.show();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage),
                    RC_PERMISSIONS_TAXIPAY, permissions);
        }
    }

    /**
     * EasyPermissions callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding lets EasyPermissions dispatch onPermissionsGranted, onPermissionsDenied
        // and the annotated methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions callback
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Partial grants are only logged; the button swap happens in the annotated permission
        // methods.
        Log.d(TAG, "onPermissionsGranted()");
    }

    /**
     * EasyPermissions callback
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the settings dialog, since the system will no longer show
        // its prompt. After an ordinary denial, the permission button can ask again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onGpsSettingStatus(boolean enabled) {
        Log.d(TAG, "onGpsSettingStatus() " + enabled);
        // Only the off case reacts. When GPS is on, nothing happens here, and the user taps login
        // again.
        if (!enabled) {
            // Indefinite, so the message stays until the user acts on it.
            Snackbar snackbar = Snackbar.make(mPermission, "Necesitamos que actives el GPS de tu dispositivo.", Snackbar.LENGTH_INDEFINITE);
            View view = snackbar.getView();
            view.setBackgroundResource(R.color.colorRed);
            TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
            // Four lines let the message wrap instead of being cut short.
            textView.setMaxLines(4);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.setAction("Activar GPS", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action repeats the same GPS prompt as the login button.
                    mGPSManager.checkGpsStatus();
                }
            }).show();
        }
    }

    @Override
    public void onGpsAlertCanceledByUser() {
        // Cancelling the GPS prompt is only logged; the next login tap prompts again while GPS
        // stays off.
        Log.d(TAG, "onGpsAlertCanceledByUser()");
    }

    /**
     * Open a web page, such as the privacy policy
     */
    @SuppressLint("QueryPermissionsNeeded")
    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Checked first because startActivity throws when no app can handle the intent; in that
        // case the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
