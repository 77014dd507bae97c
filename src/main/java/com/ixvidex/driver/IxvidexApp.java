package com.ixvidex.driver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The application class named in the manifest. It starts FirebaseApp from the resources' settings
 * (where FirebaseInitProvider has not already) and offers the service check that the screens share.
 */
public class IxvidexApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    /**
     * Whether a service of this app with the given class is running now.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
