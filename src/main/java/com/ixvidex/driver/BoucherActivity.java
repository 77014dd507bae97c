/*
 * Opened from TripsFragment with no extras; shows its layout under its toolbar and title.
 */
package com.ixvidex.driver;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

public class BoucherActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boucher);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_boucher);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
