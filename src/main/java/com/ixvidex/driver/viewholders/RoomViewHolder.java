package com.ixvidex.driver.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a chat room in ChatFragment, whose adapter is never created.
 */
public class RoomViewHolder extends RecyclerView.ViewHolder {

    public RoomViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
