/*
 * Sign-in screen for drivers: it gets runtime permissions, copies remote config values into
 * PrefsUtil, and signs in with Firebase email and password. onCreate runs initInstances,
 * initRemoteConfig and initUI in that order, because initUI reads mTaxiDB and the permission
 * methods that follow toggle the buttons initUI looks up. A tap on sign-in goes through a GPS
 * check, then validateForm, then Firebase Auth, then validateDriver. validateDriver reads the
 * user's record under users/<uid> and either stores the tenant and API key and opens
 * VehiclesActivity, or signs out and shows an error on a field.
 */
package com.ixvidex.driver;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
 * Also the EasyPermissions callback target, so permission results come back to
 * onPermissionsGranted, onPermissionsDenied and the annotated request methods.
 */
public class SignInOldActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

	private static final String TAG = SignInOldActivity.class.getSimpleName();

	private static final int RC_PERMISSIONS_TAXIPAY = 9002;
	private static final int RC_PERMISSIONS = 9001;

	/**
	 * Used when the companion package checked by isTaxiPayInstalled is present; it adds that
	 * package's custom permission to the two platform permissions.
	 */
	private static final String[] PERMISSIONS_TAXIPAY = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CALL_PHONE,
			"com.example.taxipaydriver.data"
	};

	private static final String[] PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CALL_PHONE,
	};

	/**
	 * Holds the session values (taxi, tenant, API key) and the remote config values that
	 * saveRemoteConfig writes.
	 */
	private PrefsUtil mPrefs;
	private TaxiDB mTaxiDB;

	private FirebaseAuth mAuth;
	private DatabaseReference mDatabase;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	/**
	 * UI
	 */
	private AutoCompleteTextView mEmailField;
	private TextInputEditText mPasswordField;
	private Button mSignIn;
	private Button mPermission;
	private TextInputLayout mEmailTil;
	private TextInputLayout mPasswordTil;

	/**
	 * Lifecycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_in_old);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		initInstances();
		initRemoteConfig();
		initUI();

		// Picks one of four request methods: companion package installed or not, crossed with API
		// 29 (Q) and up, where background location is also requested.
		if (isTaxiPayInstalled(getPackageManager())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				initPermissionsTaskTaxiPayApiQ();
			} else {
				initPermissionsTaskTaxiPay();
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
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
		// Stops PermanentService each time the screen comes to the front, so it is not left
		// running while sign-in is shown.
		stopTrackerService();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgressDialog();
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// Some permissions have been denied
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		// Some permissions have been granted
		Log.d(TAG, "onPermissionsGranted()");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
		@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without this forwarding EasyPermissions would never call the callbacks above or re-run
		// the annotated methods.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * EasyPermission
	 */
	@AfterPermissionGranted(RC_PERMISSIONS)
	public void initPermissionsTask() {
		Log.d(TAG, "initPermissionsTask()");
		if (hasLocationAndStoragePermissions()) {
			mPermission.setVisibility(View.GONE);
			mSignIn.setVisibility(View.VISIBLE);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage), RC_PERMISSIONS,
				PERMISSIONS); // Ask for permissions
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.Q)
	@AfterPermissionGranted(RC_PERMISSIONS)
	public void initPermissionsTaskApiQ() {
		Log.d(TAG, "initPermissionsTask()");
		String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION};
		// From API 30 the system refuses background location asked for together with fine
		// location, so there the request leaves out the last entry.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			perms = Arrays.copyOf(perms, perms.length - 1);
		}

		// The grant check uses PERMISSIONS (fine location and phone calls), so whether background
		// location was granted does not change which button shows.
		if (hasLocationAndStoragePermissions()) {
			mPermission.setVisibility(View.GONE);
			mSignIn.setVisibility(View.VISIBLE);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage), RC_PERMISSIONS,
					perms); // Ask for permissions
		}
	}

	@AfterPermissionGranted(RC_PERMISSIONS_TAXIPAY)
	public void initPermissionsTaskTaxiPay() {
		Log.d(TAG, "initPermissionsTaskTaxiPay()");
		if (hasLocationAndStoragePermissionsTaxiPay()) {
			mPermission.setVisibility(View.GONE);
			mSignIn.setVisibility(View.VISIBLE);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage), RC_PERMISSIONS_TAXIPAY,
					PERMISSIONS_TAXIPAY); // Ask for permissions
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.Q)
	@AfterPermissionGranted(RC_PERMISSIONS_TAXIPAY)
	public void initPermissionsTaskTaxiPayApiQ() {
		Log.d(TAG, "initPermissionsTaskTaxiPay()");
		String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
				"com.example.taxipaydriver.data", Manifest.permission.ACCESS_BACKGROUND_LOCATION};
		// From API 30 the system refuses background location asked for together with fine
		// location, so there the request leaves out the last entry.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			perms = Arrays.copyOf(perms, perms.length - 1);
		}

		// As in initPermissionsTaskApiQ, the check uses PERMISSIONS_TAXIPAY, which has no
		// background location entry.
		if (hasLocationAndStoragePermissionsTaxiPay()) {
			mPermission.setVisibility(View.GONE);
			mSignIn.setVisibility(View.VISIBLE);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_call_storage), RC_PERMISSIONS_TAXIPAY,
					perms); // Ask for permissions
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.permission_access_button) {
			// The permission button retries the same branch that onCreate takes.
			if (isTaxiPayInstalled(getPackageManager())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					initPermissionsTaskTaxiPayApiQ();
				} else {
					initPermissionsTaskTaxiPay();
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					initPermissionsTaskApiQ();
				} else {
					initPermissionsTask();
				}
			}
		} else if (i == R.id.email_sign_in_button) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// With GPS off, the dialog is shown and sign-in does not start; the user must tap
			// again after turning it on. A null manager skips the check.
			if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				buildAlertMessageNoGps();
			} else {
				signIn(mEmailField.getText().toString(), mPasswordField.getText().toString());
			}
		}
	}

	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.activate_gps));
		// Not cancelable, so back or an outside tap cannot close it; the user has to pick Yes
		// (open location settings) or No.
		builder.setMessage(getString(R.string.message_gps))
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
		final AlertDialog alert = builder.create();
		alert.show();
	}

	//Methods


	private void fetchRemoteConfig() {
		// The listener is bound to this activity, so Tasks drops it when the activity stops.
		// saveRemoteConfig runs whether the fetch succeeded or failed, reading whatever values
		// remote config holds at that moment.
		mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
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

	@SuppressWarnings("ConstantConditions")
	private String getVersion() {
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// For a versionName of 2.3 this gives "Driver v2.3"; an empty string is shown if the
			// package lookup fails.
			return String.format("Driver v%s", version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private boolean hasLocationAndStoragePermissions() {
		// True only if every entry in PERMISSIONS is granted.
		return EasyPermissions.hasPermissions(this, PERMISSIONS);
	}

	private boolean hasLocationAndStoragePermissionsTaxiPay() {
		return EasyPermissions.hasPermissions(this, PERMISSIONS_TAXIPAY);
	}

	private void initInstances() {
		mPrefs = new PrefsUtil(this);
		mTaxiDB = new TaxiDB(this);
		mAuth = FirebaseAuth.getInstance();
		mDatabase = FirebaseDatabase.getInstance().getReference();

		//Remove prefs data
		mPrefs.updateTaxi("");
		mPrefs.updateTenant("");
		mPrefs.updateApiKey("");
	}

	private void initRemoteConfig() {
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(3600)
				.build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

		// set in-app defaults
		mFirebaseRemoteConfig.setDefaultsAsync(R.xml.config_defaults)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d(TAG, "onComplete -> setDefaultsAsync()");
						fetchRemoteConfig();
					}
				});
	}

	private void initUI() {
		/*Init Field*/
		mPasswordField = findViewById(R.id.field_password);

		// Suggestions are the emails that validateDriver saved to TaxiDB after earlier successful
		// sign-ins.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
			android.R.layout.select_dialog_item, mTaxiDB.fetchEmails());

		mEmailField = findViewById(R.id.field_email);
		mEmailField.setThreshold(1);//will start working from first character
		mEmailField.setAdapter(adapter);

		mEmailTil = findViewById(R.id.til_email);
		mPasswordTil = findViewById(R.id.til_password);

		TextView mVersion = findViewById(R.id.version);
		mVersion.setText(getVersion());

		/*Init Buttons*/
		mSignIn = findViewById(R.id.email_sign_in_button);
		mPermission = findViewById(R.id.permission_access_button);

		mSignIn.setOnClickListener(this);
		mPermission.setOnClickListener(this);
	}

	private boolean isTaxiPayInstalled(PackageManager pm) {
		try {
			// Flags 0 only checks that the package exists; NameNotFoundException means it is
			// absent.
			pm.getPackageInfo("com.example.taxipaydriver", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void saveRemoteConfig() {
		try {
			// The driver_app value must be a JSON object with every key below. A parse error or a
			// missing key throws JSONException. Values written before the failing key stay updated
			// and later ones keep their old values. For example, if days_to_update is missing, the
			// timestamp and min version are saved but the location settings are not.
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

	private void signIn(String email, String password) {
		// validateForm reads the fields itself, not these parameters.
		if (!validateForm()) {
			return;
		}

		// On success the dialog stays up; validateDriver hides it once it reaches a result.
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
									// Rethrowing lets the catch clauses pick the error message by
									// exception type.
									throw task.getException();
								} catch (FirebaseAuthInvalidUserException e) {
									mEmailTil.setError(getString(R.string.error_email));
								} catch (FirebaseAuthInvalidCredentialsException e) {
									mPasswordTil.setError(String.format(getString(R.string.error_password), email));
								} catch (FirebaseNetworkException e) {
									// A network failure is not a field problem, so both field
									// errors are cleared and a toast is shown instead.
									mEmailTil.setError(null);
									mPasswordTil.setError(null);
									Toast.makeText(SignInOldActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_SHORT)
											.show();
								} catch (Exception e) {
									mPasswordTil.setError(e.getMessage());
								}
							}
							hideProgressDialog();
						}
					}
				});
	}

	private void stopTrackerService() {
		if (IxvidexApp.isServiceRunning(SignInOldActivity.this, PermanentService.class)) {
			getApplicationContext().stopService(new Intent(getApplicationContext(), PermanentService.class));
		}
	}

	private void validateDriver() {
		if (mAuth.getCurrentUser() != null) {
			// Reads the record once; later changes to it are not tracked.
			mDatabase.child("users").child(mAuth.getCurrentUser()
				.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
					// A record with no children is treated as a disabled account.
					if (dataSnapshot.hasChildren()) {
						UserModel currentUser = dataSnapshot.getValue(UserModel.class);
						// userType must equal "driver" exactly; any other value, or none, is
						// reported as a disabled account.
						if (currentUser != null && currentUser.getUserType() != null &&
							currentUser.getUserType().equals("driver")) {

							// Tenant and API key must both be present and non-empty, since later
							// screens depend on them from prefs.
							if (currentUser.getTenantId() != null && !currentUser.getTenantId().isEmpty() &&
									currentUser.getApiKey() != null && !currentUser.getApiKey().isEmpty()) {

								//Add to shared Prefs tenant
								mPrefs.updateTenant(currentUser.getTenantId());
								mPrefs.updateApiKey(currentUser.getApiKey());

								//Add to Database
								mTaxiDB.insertEmail(mAuth.getCurrentUser().getEmail());
								hideProgressDialog();

								// finish removes sign-in from the back stack, so back from
								// VehiclesActivity does not return here.
								startActivity(new Intent(SignInOldActivity.this, VehiclesActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								finish();
							} else {
								mEmailTil.setError(String.format(getString(R.string.invalid_configuration_user), mAuth.getCurrentUser().getDisplayName()));
								// Each failed check signs out, so a user who fails validation does
								// not stay authenticated.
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
					// Runs when the read is refused, for example by database rules; the message is
					// shown and the user is signed out.
					mPasswordTil.setError(databaseError.getMessage());
					FirebaseAuth.getInstance().signOut();
					hideProgressDialog();
				}
			});
		}
	}

	private boolean validateForm() {

		// Clears errors from the last attempt so only the current problem is shown.
		mPasswordTil.setError(null);
		mEmailTil.setError(null);

		if (TextUtils.isEmpty(mEmailField.getText().toString())) {
			mEmailTil.setError(getString(R.string.necesario));
			return false;
		}

		// Checks stop at the first failure: with email "driver@" and an empty password, only the
		// email error appears until the email is fixed.
		if (!Patterns.EMAIL_ADDRESS.matcher(mEmailField.getText().toString()).matches()) {
			mEmailTil.setError(getString(R.string.invalid_email));
			return false;
		}

		if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
			mPasswordTil.setError(getString(R.string.necesario));
			return false;
		}

		return true;
	}
}
