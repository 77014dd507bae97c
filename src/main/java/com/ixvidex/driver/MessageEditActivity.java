/*
 * Opened from TripsFragment with the rider's uid ("uid"); shows its layout under its toolbar and
 * title and holds that uid.
 */
package com.ixvidex.driver;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

public class MessageEditActivity extends AbstractActivity {

    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_edit);
        mUid = getIntent().getStringExtra("uid");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.mensaje);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
