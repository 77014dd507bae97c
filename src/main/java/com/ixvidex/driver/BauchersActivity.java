/*
 * Opened from MainActivity's menu with no extras; shows its layout under its toolbar and title.
 */
package com.ixvidex.driver;

import android.os.Bundle;

public class BauchersActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bauchers);
        showToolbar(getString(R.string.bauchers));
    }
}
