/*
 * Collects the fare payment at the end of a trip: the driver picks a payment method, enters an
 * amount and, for any method except the first, a receipt number, then confirms with ACEPTAR.
 * onCreate builds the database reference and the views. The method spinner sets type and, for
 * method 1, starts VouchersJSON to read a local JSON file and fill the voucher spinner. On
 * confirm, validateForm gates saveVoucher, which writes a CuentaCorriente record for method 1
 * only, and the same values go back to the caller as result extras before the screen closes. Back
 * is blocked, so the screen ends only through ACEPTAR.
 */
package com.ixvidex.driver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixvidex.driver.models.BaucheraModel;
import com.ixvidex.driver.models.CuentaCorriente;
import com.ixvidex.driver.utils.PrefsUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CobrandoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both lists are recreated on every VouchersJSON run; mDescription feeds the voucher spinner's
     * adapter.
     */
    private ArrayList<BaucheraModel> mVouchers;
    private ArrayList<String> mDescription;
    /**
     * type mirrors the payment spinner position, with 0 as the first entry; baucher, empresa,
     * nombre and kms are copied as they stand into both the saved record and the result intent.
     */
    private int type = 0, baucher = 0, empresa = 0;
    private boolean kms = false;
    private String nombre="";
    private Spinner spinner, spinnerbaucher;
    private EditText mAmountField, mNumberField;
    private LinearLayout conteiner_baucher;

    private DatabaseReference mDatabase;
    private PrefsUtil mPrefsUtil;


    /**
     * Reads archivos/bauchera.json from app-private storage into one UTF-8 string; any IOException
     * is logged and turns into a null return.
     */
    private String loadVouchers(){
        String json = null;
        File f;
        try {
            f = new File(getFilesDir().getAbsolutePath() + "/archivos/bauchera.json");
            FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Does the file read and JSON parse on a background thread, then binds the voucher spinner on
     * the main thread, since views may only be touched there; the lint suppression accepts that
     * this inner class holds a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class VouchersJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // New lists on each run, so choosing method 1 again does not append to earlier
            // results.
            mVouchers = new ArrayList<>();
            mDescription = new ArrayList<>();
            JSONArray obj;
            try {
                obj = new JSONArray(loadVouchers());
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject voucher = obj.getJSONObject(i);
                    Log.d("DebugService", voucher.toString());
                    BaucheraModel model = new BaucheraModel(voucher.optInt("id"), voucher.optString("nombre"));
                    mVouchers.add(model);
                    mDescription.add(model.getDescription());
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground has finished, so mDescription is complete
         * when the adapter is built from it.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Vouchers
            spinnerbaucher.setAdapter(new ArrayAdapter<>(CobrandoActivity.this, android.R.layout.simple_spinner_dropdown_item, mDescription));
            spinnerbaucher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    baucher = mVouchers.get(position).getBaucheraId();
                    nombre = mVouchers.get(position).getDescription();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }

    /**
     * Only payment method 1 is persisted here; other methods reach the caller through the result
     * intent alone. The record is marked incomplete and stamped with the current time in
     * milliseconds.
     */
    private void saveVoucher() {
        if (type == 1) {
            CuentaCorriente cuenta = new CuentaCorriente();
            cuenta.setImporte(Double.valueOf(mAmountField.getText().toString()));
            cuenta.setComprobante(Long.valueOf(mNumberField.getText().toString()));
            cuenta.setTipo(type);
            cuenta.setBaucher(baucher);
            cuenta.setBaucher_nombre(nombre);
            cuenta.setEmpresa(empresa);
            cuenta.setKms_tiempo(kms);
            cuenta.setCompleto(false);
            cuenta.setFecha(System.currentTimeMillis());

            // With no current trip stored, push() creates a new generated key; with one, the trip
            // id is the key, so saving again for the same trip overwrites the earlier record.
            if (mPrefsUtil.getTrip().isEmpty()){
                mDatabase.child("cta_cte").child(mPrefsUtil.getTaxi()).push().setValue(cuenta);
            } else {
                mDatabase.child("cta_cte").child(mPrefsUtil.getTaxi()).child(mPrefsUtil.getTrip()).setValue(cuenta);
            }
            // Status 1 is written only after a method-1 record has been sent.
            mPrefsUtil.updateStatus(1);
        }
    }

    private void startInstances() {
        mPrefsUtil = new PrefsUtil(this);
        // Every database path in this screen is relative to tenants/<tenant>, so the tenant must
        // already be stored in preferences.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("tenants").child(mPrefsUtil.getTenant());// Instancia de bd
    }

    private void startViews() {
        findViewById(R.id.aceptar).setOnClickListener(this);

        mAmountField = findViewById(R.id.field_amount);
        mNumberField = findViewById(R.id.field_number);
        conteiner_baucher = findViewById(R.id.conteiner_baucher);

        spinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.payment_methods, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 needs only an amount; any later position also requires a receipt
                // number, and position 1 also shows the voucher chooser and reloads its list.
                type = position;
                if (position > 0) {
                    mNumberField.setVisibility(View.VISIBLE);
                } else {
                    mNumberField.setVisibility(View.GONE);
                }
                if (position == 1) {
                    new VouchersJSON().execute();
                    conteiner_baucher.setVisibility(View.VISIBLE);
                } else {
                    conteiner_baucher.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerbaucher = findViewById(R.id.spinnerbaucher);
    }

    /**
     * Checks the amount first, then the receipt number when type is not 0; only the first missing
     * field is reported and nothing else happens.
     */
    private boolean validateForm() {
        if (mAmountField.getText().toString().isEmpty()) {
            Toasty.info(this, "Ingresar importe", Toast.LENGTH_LONG).show();
            return false;
        }
        if (type != 0) {
            if (mNumberField.getText().toString().isEmpty()) {
                Toasty.info(this, "Ingresar número de comprobante", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aceptar:
                // Nothing is saved or returned unless validation passes.
                if (validateForm()) {
                    saveVoucher();
                } else {
                    return;
                }
                Intent intent = new Intent();
                // The extras carry the amount, the receipt number (0 when the field is empty), the
                // method and the voucher values back to the starting activity through setResult.
                intent.putExtra("importe", Double.valueOf(mAmountField.getText().toString().trim()));
                if (!mNumberField.getText().toString().equals("")) {
                    intent.putExtra("mNumberField", Long.valueOf(mNumberField.getText().toString().trim()));
                } else {
                    if (type > 0) {
                        Toasty.info(this, "Ingresar número de comprobante", Toast.LENGTH_LONG).show();
                        return;
                    }
                    intent.putExtra("mNumberField", 0);
                }
                intent.putExtra("type", type);
                intent.putExtra("baucher", baucher);
                intent.putExtra("empresa", empresa);
                intent.putExtra("name", nombre);
                intent.putExtra("kms", kms);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Instances are created before views because the spinner listener and saveVoucher rely on
     * mPrefsUtil and mDatabase.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        startInstances();
        startViews();
        // Toasty
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.colorRed))
                .setSuccessColor(getResources().getColor(R.color.colorGreen))
                .setInfoColor(getResources().getColor(R.color.colorBlue))
                .setWarningColor(getResources().getColor(R.color.colorOrange))
                .apply();
    }

    /**
     * Consumes the back key and shows a hint, so the screen can only close after a validated
     * ACEPTAR; other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Toasty.info(this, "Ingresar importe y hacer click en ACEPTAR", Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
