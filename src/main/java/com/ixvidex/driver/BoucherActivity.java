/*
 * Opened from TripsFragment with no extras; shows its layout under its toolbar and title.
 */
package com.ixvidex.driver;

import android.os.Bundle;

public class BoucherActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boucher);
        showToolbar(getString(R.string.title_activity_boucher));
    }
}
