/*
 * Opened from TripsFragment with the rider's uid ("uid"); shows its layout under its toolbar and
 * title and holds that uid.
 */
package com.ixvidex.driver;

import android.os.Bundle;

public class MessageEditActivity extends AbstractActivity {

    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_edit);
        mUid = getIntent().getStringExtra("uid");
        showToolbar(getString(R.string.mensaje));
    }
}
