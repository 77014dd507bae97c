/*
 * The taxi's notifications, shown by MyNotificationFragment in the layout's container. Opening
 * the screen clears the notification badge count and asks the screens to redraw the bell.
 */
package com.ixvidex.driver;

import android.os.Bundle;

import com.ixvidex.driver.events.EventBadge;
import com.ixvidex.driver.utils.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

public class NotificationActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        showToolbar(getString(R.string.notificaciones));
        new PrefsUtil(this).putInt("badge_notification", 0);
        EventBus.getDefault().post(new EventBadge(true));
    }
}
