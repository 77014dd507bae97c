package com.ixvidex.driver;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the simple screens (settings, ticket, conversations, suggestion, functions emulator),
 * which need nothing beyond AppCompatActivity.
 */
public class AbstractActivity extends AppCompatActivity {
}
