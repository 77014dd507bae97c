/*
 * The driver's profile: name, email and photo of the signed-in user, and the vehicle (taxi)
 * stored in prefs.
 */
package com.ixvidex.driver;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixvidex.driver.utils.PrefsUtil;

public class ProfileActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        showToolbar(getString(R.string.title_activity_profile));
        // Read once when the screen is created; later sign-in changes are not shown.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no user, the name, email and photo views keep their layout content, and only the
        // vehicle line is set.
        if (user != null) {
            ((TextView) findViewById(R.id.tvUserName)).setText(user.getDisplayName());
            ((TextView) findViewById(R.id.tvUserEmail)).setText(user.getEmail());
            if (user.getPhotoUrl() != null) {
                // circleCropTransform crops the loaded photo to a circle.
                Glide.with(this).load(user.getPhotoUrl()).apply(RequestOptions.circleCropTransform())
                        .into((ImageView) findViewById(R.id.ivProfileImage));
            }
        }
        ((TextView) findViewById(R.id.vehicle)).setText(
                getString(R.string.vehicle) + " " + new PrefsUtil(this).getTaxi());
    }
}
