package com.ixvidex.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Hands navigation over to a maps app.
 */
public class DirectionsApi {

    /**
     * Starts turn-by-turn navigation from the current position to the given point.
     */
    public static void openNavigationToB(Context context, double latitude, double longitude) {
        Uri uri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", latitude, longitude));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
