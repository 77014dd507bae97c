/*
 * Settings screen for pointing the app at a local functions emulator: a host and port kept in
 * PrefsUtil, plus an on/off switch. initUI enables the switch only once both host and port are
 * set. Tapping the host/port row opens a dialog that edits them. Saving the dialog writes both
 * values back and, when they are usable, enables the switch and shows the resulting URL. The
 * switch itself only stores its checked state.
 */
package com.ixvidex.driver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.ixvidex.driver.utils.PrefsUtil;

public class FunctionsEmulatorActivity extends AbstractActivity {

    private static final String TAG = "FunctionsEmulatorActivity";

    // UI references.
    private SwitchCompat mSwitchLocalFunctions;
    private LinearLayout mHostPort;
    private TextView mIpText;
    private PrefsUtil mPrefs;

    /**
     * Builds the dialog from dialog_function_emulator, prefilled with the stored host and port;
     * the negative button only dismisses it.
     */
    private void dialogFunctionHostPort() {

        // Dialog
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(FunctionsEmulatorActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_function_emulator, null);
        final TextInputEditText hostField = mView.findViewById(R.id.field_host);
        final TextInputEditText portField = mView.findViewById(R.id.field_port);

        hostField.setText(mPrefs.getFunctionsEmulatoHost());
        portField.setText(String.valueOf(mPrefs.getFunctionsEmulatoPort()));
        mBuilder.setView(mView);
        mBuilder.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are stored before the check, so an empty host or port 0 is saved too, but
                // then the switch and URL text keep their previous state. A port that is empty or
                // not a number is saved as 0.
                mPrefs.setFunctionsEmulatoHost(hostField.getText().toString());
                int port;
                try {
                    port = Integer.parseInt(portField.getText().toString());
                } catch (NumberFormatException e) {
                    port = 0;
                }
                mPrefs.setFunctionsEmulatoPort(port);
                if (!mPrefs.getFunctionsEmulatoHost().isEmpty() && mPrefs.getFunctionsEmulatoPort() != 0) {
                    mSwitchLocalFunctions.setEnabled(true);
                    mSwitchLocalFunctions.setChecked(mPrefs.getFunctionsEmulatorOn());
                    mIpText.setText(String.format("http://%s:%s",
                            mPrefs.getFunctionsEmulatoHost(),
                            mPrefs.getFunctionsEmulatoPort()));
                }
            }
        });
        mBuilder.setNegativeButton("Volver", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    private void initInstances() {
        mPrefs = new PrefsUtil(this);
    }

    private void initUI() {
        mSwitchLocalFunctions = findViewById(R.id.switch_local_functions);
        mHostPort = findViewById(R.id.updateHostPort);
        mIpText = findViewById(R.id.ipText);
        // A usable target needs a non-empty host and a non-zero port; setChecked runs here before
        // the listener is attached, so restoring the state writes nothing back.
        if (!mPrefs.getFunctionsEmulatoHost().isEmpty() && mPrefs.getFunctionsEmulatoPort() != 0) {
            mSwitchLocalFunctions.setEnabled(true);
            mSwitchLocalFunctions.setChecked(mPrefs.getFunctionsEmulatorOn());
            mIpText.setText(String.format("http://%s:%s", mPrefs.getFunctionsEmulatoHost(), mPrefs.getFunctionsEmulatoPort()));
        } else {
            mSwitchLocalFunctions.setEnabled(false);
            mIpText.setText("Cargar host y port");
        }

        mSwitchLocalFunctions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is persisted immediately, with no confirmation step.
                mPrefs.updateFunctionsEmulatorOn(isChecked);
            }
        });

        mHostPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFunctionHostPort();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_functions_emulator);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initInstances();
        initUI();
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

}
