/*
 * Looks up the row's vehicle text view once in the constructor; bindToVehicle writes the given id
 * into it on each bind.
 */
package com.ixvidex.driver.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.R;

/**
 * Row of the driver's vehicles (item_vehicle): shows the vehicle id.
 */
public class VehicleViewHolder extends RecyclerView.ViewHolder {

    private TextView mVehicle;

    public VehicleViewHolder(@NonNull View itemView) {
        super(itemView);
        mVehicle = itemView.findViewById(R.id.vehicle);
    }

    public void bindToVehicle(String vehicleId) {
        // A null id shows as empty text.
        mVehicle.setText(vehicleId);
    }
}
