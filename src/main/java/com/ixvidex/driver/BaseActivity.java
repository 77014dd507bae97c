package com.ixvidex.driver;

import android.app.ProgressDialog;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixvidex.driver.utils.PrefsUtil;

/**
 * Shared base of the screens that talk to Firebase: one progress dialog, the messaging token,
 * the database and Firestore entry points and this installation's id.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    private ProgressDialog mProgressDialog;

    /**
     * Shows the screen's progress dialog with the given message. The dialog is made once and
     * reused; it cannot be cancelled by the user.
     */
    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Hides the progress dialog; does nothing when none is showing.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the FCM token and stores it in the preferences.
     */
    public void getToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    new PrefsUtil(BaseActivity.this).updateToken(task.getResult());
                } else {
                    Log.w(TAG, "getToken failed", task.getException());
                }
            }
        });
    }

    public FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * The root reference of the Realtime Database.
     */
    public DatabaseReference getDatabase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Gets this installation's id, the one stored under users/&lt;uid&gt;/device/instanceId for
     * the device that the driver may use.
     */
    public void getInstanceId(OnCompleteListener<String> listener) {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(listener);
    }
}
