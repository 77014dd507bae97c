/*
 * Lets the driver change the taxi number stored in preferences, guarded by the password already
 * stored there. initUI prefills the current taxi, and the save button runs validateForm. Only when
 * validation passes does saveTaxiId leave the old taxi's messaging topic, store the new number and
 * close the screen.
 */
package com.ixvidex.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixvidex.driver.utils.PrefsUtil;

import es.dmoral.toasty.Toasty;

public class EditTaxiActivity extends BaseActivity implements View.OnClickListener {

    private EditText mTaxiField, mPasswordField;
    private TextInputLayout mTaxiTil, mPasswordTil;
    private PrefsUtil mPrefs;

    private void initInstances() {
        mPrefs = new PrefsUtil(this);
    }

    private void initUI() {
        mPasswordField = findViewById(R.id.field_password);
        mTaxiField = findViewById(R.id.field_taxi);
        // A taxi of "0" or an empty one counts as unset, so the field starts blank; otherwise the
        // cursor is placed after the prefilled text.
        if (!mPrefs.getTaxi().equals("0") && !mPrefs.getTaxi().isEmpty()) {
            mTaxiField.setText(mPrefs.getTaxi());
            mTaxiField.setSelection(mTaxiField.getText().length());
        }
        mTaxiTil = findViewById(R.id.til_taxi);
        mPasswordTil = findViewById(R.id.til_password);
        findViewById(R.id.button_save).setOnClickListener(this);
    }

    /**
     * The old topic name is built as taxi_tenant; it is left before updateTaxi, so the previous
     * taxi value is still the one read.
     */
    private void saveTaxiId() {
        if (mPrefs.getTaxi() != null && !mPrefs.getTaxi().isEmpty()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(mPrefs.getTaxi()+"_"+mPrefs.getTenant());
        }
        mPrefs.updateTaxi(mTaxiField.getText().toString());
        Toasty.success(EditTaxiActivity.this, "¡Guardado!", Toast.LENGTH_LONG, true).show();
        finish();
    }

    private boolean validateForm() {
        // Errors are cleared first so a retry doesn't show stale messages; checking stops at the
        // first failing field.
        mTaxiTil.setError(null);
        mPasswordTil.setError(null);
        if (TextUtils.isEmpty(mTaxiField.getText().toString())) {
            mTaxiTil.setError("Necesario");
            return false;
        }
        if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
            mPasswordTil.setError("Necesario");
            return false;
        }
        // Stored and typed passwords are compared as numbers, so a typed "0123" matches a stored
        // "123". Where either is not a number that fits a long, they are compared as text.
        boolean matches;
        try {
            matches = Long.valueOf(mPrefs.getPassword()).equals(Long.valueOf(mPasswordField.getText().toString()));
        } catch (NumberFormatException e) {
            matches = mPrefs.getPassword().equals(mPasswordField.getText().toString());
        }
        if (!matches) {
            mPasswordTil.setError("Contraseña incorrecta");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save: if (validateForm()) saveTaxiId(); break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_taxi);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initInstances();
        initUI();
        // Toasty
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.colorRed))
                .setSuccessColor(getResources().getColor(R.color.colorGreen))
                .setInfoColor(getResources().getColor(R.color.colorBlue))
                .setWarningColor(getResources().getColor(R.color.colorOrange))
                .apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

}
