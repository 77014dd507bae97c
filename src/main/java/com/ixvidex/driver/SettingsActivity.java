/*
 * Lets the driver change stored preferences: keep screen on, taximeter, bearing, recording and the
 * alert sound. It also offers a shortcut to this app's system details page for battery settings.
 * onCreate calls initInstances before initUI, because initUI reads PrefsUtil to set each switch
 * and only then attaches listeners that write every change straight back. Tapping the screen,
 * taximeter or bearing row flips its switch, which fires that switch's listener, so row taps and
 * direct switch taps are saved the same way. The sound dialog lists SoundData.SOUND_LIST; picking
 * an entry saves its id and loop flag, updates the label and plays it.
 */
package com.ixvidex.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ixvidex.driver.models.SoundData;
import com.ixvidex.driver.models.SoundModel;
import com.ixvidex.driver.utils.PrefsUtil;
import com.ixvidex.driver.utils.SoundManager;

public class SettingsActivity extends AbstractActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Row containers. The screen, taximeter and bearing rows toggle their switches; the sound and
     * battery rows open dialogs.
     */
    private LinearLayout mSound;
    private LinearLayout mBattery;
    private LinearLayout mScreen;
    private LinearLayout mTaximeter;
    private LinearLayout mBearing;
    private SwitchCompat mSwitchScreen;
    private SwitchCompat mSwitchTaximeter;
    private SwitchCompat mSwitchBearing;
    private SwitchCompat mSwitchRecording;
    /**
     * Shows the chosen sound as "name (repite)" or "name (no repite)", depending on its loop flag.
     */
    private TextView mSoundSelected;
    private PrefsUtil mPrefs;

    /**
     * setChecked triggers the switch's OnCheckedChangeListener, so this toggle is also saved to
     * preferences.
     */
    private void changeCheckedBearing() {
        mSwitchBearing.setChecked(!mSwitchBearing.isChecked());
    }

    private void changeCheckedScreen() {
        mSwitchScreen.setChecked(!mSwitchScreen.isChecked());
    }

    private void changeCheckedTaximeter() {
        mSwitchTaximeter.setChecked(!mSwitchTaximeter.isChecked());
    }

    private void initInstances() {
        mPrefs = new PrefsUtil(this);
    }

    private void initUI() {
        mSwitchScreen = findViewById(R.id.switch_screen);
        mSwitchTaximeter = findViewById(R.id.switch_taximeter);
        mSwitchBearing = findViewById(R.id.switch_bearing);
        mSwitchRecording = findViewById(R.id.switch_recording);
        mSoundSelected = findViewById(R.id.sound_selected);

        mSound = findViewById(R.id.sound_row);
        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog();
            }
        });

        mBattery = findViewById(R.id.battery_row);
        mBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogBattery();
            }
        });

        mScreen = findViewById(R.id.screen_row);
        mScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCheckedScreen();
            }
        });

        mTaximeter = findViewById(R.id.taximeter_row);
        mTaximeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCheckedTaximeter();
            }
        });

        mBearing = findViewById(R.id.bearing_row);
        mBearing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCheckedBearing();
            }
        });

        // The stored values are loaded before any listener is attached below, so this initial load
        // does not write anything back to preferences.
        mSwitchScreen.setChecked(mPrefs.getKeepScreenOn());
        mSwitchTaximeter.setChecked(mPrefs.getTaximeterOn());
        mSwitchBearing.setChecked(mPrefs.isBearingEnable());
        mSwitchRecording.setChecked(mPrefs.getRecordingOn());

        // Each change is saved immediately; the screen has no separate save step.
        mSwitchScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Guardar cambios
                mPrefs.updateKeepScreenOn(isChecked);
            }
        });
        mSwitchTaximeter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Guardar cambios
                mPrefs.updateTaximeterOn(isChecked);
            }
        });
        mSwitchBearing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Guardar cambios
                mPrefs.updateBearingEnable(isChecked);
            }
        });
        mSwitchRecording.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Guardar cambios
                mPrefs.updateRecordingOn(isChecked);
            }
        });

        // Finds the list entry whose id matches the stored sound. If none matches, the label keeps
        // its layout text; if several match, the last one sets it.
        for (int index = 0; index < SoundData.SOUND_LIST.size(); index++) {
            SoundModel value = SoundData.SOUND_LIST.get(index);
            if (value.getId().equals(mPrefs.getAssignedSound())) {
                mSoundSelected.setText(String.format("%s (%s)", value.getName(), value.isLoop() ? "repite" : "no repite"));
            }
        }
    }

    /**
     * Item positions follow SOUND_LIST order, so the which index in the click handler maps
     * straight back to the list entry.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Seleccionar sonido");
        String[] items = new String[SoundData.SOUND_LIST.size()];
        // Stays 0 when the stored id matches no entry, so the first sound is then preselected.
        int checked = 0;
        for (int index = 0; index < items.length; index++) {
            SoundModel value = SoundData.SOUND_LIST.get(index);
            items[index] = value.getName();
            if (value.getId().equals(mPrefs.getAssignedSound()))
                checked = index;
        }
        builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog has no buttons and does not dismiss itself, so each tap replaces the
                // saved choice and plays a preview until the driver leaves the dialog.
                SoundModel value = SoundData.SOUND_LIST.get(which);
                // Guardar cambios
                mPrefs.updateAssignedSound(value.getId());
                // The loop flag is stored along with the id, so other code can read it without
                // looking up SOUND_LIST.
                mPrefs.updateAssignedSoundLoop(value.isLoop());
                mSoundSelected.setText(String.format("%s (%s)", value.getName(), value.isLoop() ? "repite" : "no repite"));
                SoundManager.getInstance().playSound(value.getId(), 0);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons. "Volver"
     * just closes it.
     */
    private void showDialogBattery() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.desactivar_ahorro_de_bateria))
                .setMessage(getString(R.string.desactivar_ahorro_de_bateria_mensaje))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI with this app's package name, which
                        // ACTION_APPLICATION_DETAILS_SETTINGS needs to open this app's details
                        // page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Setup Toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before initUI, which reads mPrefs.
        initInstances();
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates an empty menu, so the toolbar shows only the up arrow.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; changes are already saved by the listeners.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
