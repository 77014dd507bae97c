package com.ixvidex.driver.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.ixvidex.driver.R;

/**
 * Checks that the GPS provider is on and, when it is off, asks the driver to turn it on in the
 * system location settings. The activity that owns it receives the results as its
 * {@link GpsStatusDetectorCallBack} and forwards onActivityResult to
 * {@link #checkOnActivityResult(int, int)}.
 */
public class GPSManager {

    private static final int RC_GPS_SETTINGS = 9003;

    public interface GpsStatusDetectorCallBack {
        void onGpsSettingStatus(boolean enabled);

        void onGpsAlertCanceledByUser();
    }

    private final Activity mActivity;
    private final GpsStatusDetectorCallBack mCallBack;
    private AlertDialog mDialog;

    /**
     * @param activity an activity that implements GpsStatusDetectorCallBack
     */
    public GPSManager(Activity activity) {
        mActivity = activity;
        mCallBack = (GpsStatusDetectorCallBack) activity;
    }

    /**
     * Reports true when GPS is on; otherwise shows the enable dialog (once at a time).
     */
    public void checkGpsStatus() {
        if (isGpsEnabled()) {
            mCallBack.onGpsSettingStatus(true);
            return;
        }
        if (mDialog != null && mDialog.isShowing()) return;
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.activate_gps)
                .setMessage(R.string.message_gps)
                .setCancelable(false)
                .setPositiveButton(R.string.activate_gps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivityForResult(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RC_GPS_SETTINGS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallBack.onGpsAlertCanceledByUser();
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * After the location settings screen closes, reports whether GPS is now on. The settings
     * screen sets no result, so only the provider state counts.
     */
    public void checkOnActivityResult(int requestCode, int resultCode) {
        if (requestCode == RC_GPS_SETTINGS) {
            mCallBack.onGpsSettingStatus(isGpsEnabled());
        }
    }

    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
