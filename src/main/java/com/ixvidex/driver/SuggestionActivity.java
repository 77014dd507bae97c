/*
 * Lets the signed-in driver send feedback. The driver picks a category with the radio buttons and
 * types a comment, and sendSuggestion pushes a Sugerencias record under
 * tenants/<tenant>/sugerencias/app_chofer in the realtime database. The tenant comes from
 * PrefsUtil, where validateDriver in SignInOldActivity stores it at sign-in. A progress dialog
 * blocks input while the write runs, and the screen closes once the write succeeds.
 */
package com.ixvidex.driver;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixvidex.driver.models.Sugerencias;
import com.ixvidex.driver.utils.PrefsUtil;

public class SuggestionActivity extends AbstractActivity {

	private static final String TAG = SuggestionActivity.class.getSimpleName();

	/**
	 * UI
	 */
	private RadioGroup mRadioGroup;
	private EditText mComments;
	private ProgressDialog mProgress;
	private Button mSend;

	/**
	 * Firebase
	 */
	private DatabaseReference mDatabase;

	/**
	 * Auth
	 */
	private FirebaseUser mUser;

	private PrefsUtil mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");

		setContentView(R.layout.activity_suggestion);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mPrefs = new PrefsUtil(this);
		mDatabase = FirebaseDatabase.getInstance().getReference()
				.child("tenants").child(mPrefs.getTenant());

		// Read once; each record takes this user's display name and uid.
		mUser = FirebaseAuth.getInstance().getCurrentUser();

		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onOptionsItemSelected()");
		hideProgress();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu()");
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected()");

		int id = item.getItemId();

		// The up arrow in the action bar closes the screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	//Methods

	private String getVersion() {
		Log.d(TAG, "getVersion()");
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			return String.format("v%s", version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private void hideProgress() {
		Log.d(TAG, "hideProgress()");
		if (mProgress != null) {
			// The dialog is dismissed in onDestroy so it does not stay attached to a finished
			// activity.
			mProgress.dismiss();
		}
	}

	private void initUI() {

		mRadioGroup = findViewById(R.id.radioGroup);
		mComments = findViewById(R.id.comentarios);
		// A default selection ensures getCheckedRadioButtonId in sendSuggestion finds a checked
		// button.
		mRadioGroup.check(findViewById(R.id.rdSugerencia).getId());

		mSend = findViewById(R.id.sendButton);
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSuggestion();
			}
		});
	}

	private void sendSuggestion() {
		Log.d(TAG, "sendSuggestion()");

		String comentarios = mComments.getText().toString();

		// An empty comment, or one of only spaces, is rejected.
		if (comentarios.trim().isEmpty()) {
			Toast.makeText(SuggestionActivity.this, "Por favor, ingresa algún comentario",
					Toast.LENGTH_LONG).show();
			return;
		}

		showProgress();

		RadioButton radioButton = findViewById(mRadioGroup.getCheckedRadioButtonId());

		// Category and comment are trimmed and upper-cased, so " gracias " is stored as "GRACIAS";
		// the version is stored as "v" plus versionName.
		Sugerencias sugerencias = new Sugerencias(radioButton.getText().toString().trim().toUpperCase(),
				comentarios.trim().toUpperCase(), mUser.getDisplayName(), mUser.getUid(), getVersion());

		// push() makes a new child with a generated key, so each submission is a separate record.
		mDatabase.child("sugerencias").child("app_chofer").push()
				.setValue(sugerencias)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						// Runs when the write finishes. Only a write that succeeded closes the
						// screen; after a failure the comment stays so it can be sent again.
						if (!task.isSuccessful()) {
							hideProgress();
							Toast.makeText(SuggestionActivity.this, getString(R.string.occurrio_error), Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(SuggestionActivity.this, "¡Comentario Enviado!", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	private void showProgress() {
		Log.d(TAG, "showProgress()");
		// A new dialog is made on each call; it cannot be cancelled, so the user waits for the
		// write to finish.
		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(false);
		mProgress.setMessage("Enviando comentario...");
		mProgress.show();
	}
}
