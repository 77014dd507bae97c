/*
 * Opened from AccountStatusActivity's menu with no extras; shows its layout under its toolbar and title.
 */
package com.ixvidex.driver;

import android.os.Bundle;

public class PaymentCodeActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_code);
        showToolbar(getString(R.string.title_activity_payment_code));
    }
}
