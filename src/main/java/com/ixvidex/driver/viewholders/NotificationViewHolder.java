/*
 * Holds the three text views of one notification row, found once in the constructor;
 * bindToNotification fills them from a Notification each time the row is bound.
 */
package com.ixvidex.driver.viewholders;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.R;
import com.ixvidex.driver.models.Notification;

/**
 * Row of the notifications list (item_notification): title, message and date.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private TextView mTitle;
    private TextView mMessage;
    private TextView mDate;

    public NotificationViewHolder(@NonNull View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.name);
        mMessage = itemView.findViewById(R.id.message);
        mDate = itemView.findViewById(R.id.date);
    }

    public void bindToNotification(Notification notification) {
        mTitle.setText(notification.getTitle());
        mMessage.setText(notification.getMessage());
        // formatDateTime takes epoch milliseconds, so the timestamp must be in ms; date and time
        // follow the device locale with month and weekday names abbreviated.
        mDate.setText(DateUtils.formatDateTime(itemView.getContext(), notification.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
    }
}
