package com.ixvidex.driver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the simple screens (settings, ticket, conversations, suggestion, functions emulator and
 * the list and detail screens), which need little beyond AppCompatActivity.
 */
public class AbstractActivity extends AppCompatActivity {

    /**
     * Sets the layout's toolbar as the action bar, with this title and an up arrow that closes the
     * screen.
     */
    protected void showToolbar(CharSequence title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        setTitle(title);
    }
}
