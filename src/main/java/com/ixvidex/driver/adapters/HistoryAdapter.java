/*
 * Shows a list of past trips handed in as HistoryModel objects, one row per trip. Each row shows
 * the trip key with a formatted date, a status label mapped from a numeric code, and the address
 * in bold above the name. It also shows an optional price, a female-driver marker and a filters
 * line. Optional views are set to VISIBLE or GONE on every bind, because recycled holders would
 * otherwise keep the previous row's state.
 */
package com.ixvidex.driver.adapters;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.R;
import com.ixvidex.driver.models.HistoryModel;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Held by reference; getItemCount reads its current size on each call.
     */
    private ArrayList<HistoryModel> mTrips;

    private boolean visibilityDetails;

    public HistoryAdapter(Context context, ArrayList<HistoryModel> trips, boolean visibilityDetails) {
        mContext = context;
        mTrips = trips;
        this.visibilityDetails = visibilityDetails;
    }

    /**
     * Unlike the conversation list, this includes the calendar date as well as weekday and time.
     */
    private CharSequence converteTimestamp(Long milliseconds) {
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(mContext, milliseconds, flags);
    }

    /**
     * Maps status codes 2 to 6 to labels. Any other value, such as 0, 1 or 7, falls to
     * historial_ninguno.
     */
    private String getState(int state) {
        switch (state) {
            case 2:
                return mContext.getString(R.string.historial_ocupado);
            case 3:
                return mContext.getString(R.string.historial_asignado);
            case 4:
                return mContext.getString(R.string.historial_aceptado);
            case 5:
                return mContext.getString(R.string.historial_cancelado_rechazado);
            case 6:
                return mContext.getString(R.string.historial_finalizado);
            default:
                return mContext.getString(R.string.historial_ninguno);
        }
    }

    @Override
    public int getItemCount() {
        return mTrips.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView address;

        private final TextView date;

        private final TextView state;

        private final TextView app;

        private final TextView femaleDriver;

        private final TextView filters;

        ViewHolder(View vi) {
            super(vi);
            address = vi.findViewById(R.id.address);
            app = vi.findViewById(R.id.app);
            date = vi.findViewById(R.id.date);
            state = vi.findViewById(R.id.state);
            femaleDriver = vi.findViewById(R.id.femaleDriver);
            filters = vi.findViewById(R.id.filters);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Example: key 42 renders as "#42 • " followed by the formatted trip time.
        holder.date.setText(String.format("#%s \u2022 %s", mTrips.get(position).getKey(), converteTimestamp(mTrips.get(position).getTime())));
        holder.state.setText(getState(mTrips.get(position).getStatus()));
        String precio = mTrips.get(position).getPrecio();
        // Adds a "$" only when it is missing, so "120" becomes "$120" and "$120" stays as it is.
        // The literal "null" is left bare, so the check below hides it.
        if (precio != null && !precio.isEmpty() && !precio.startsWith("$") && !precio.equals("null"))
            precio = "$" + precio;
        // The marker appears only when the value is exactly 1; any other value hides it.
        holder.femaleDriver.setVisibility(mTrips.get(position).getFemaleDriver() == 1 ? View.VISIBLE : View.GONE);
        String filtros = mTrips.get(position).getFiltros();
        // Null or empty filters hide the line instead of showing blank space.
        if (filtros != null && !filtros.isEmpty()) {
            holder.filters.setText(filtros);
            holder.filters.setVisibility(View.VISIBLE);
        } else
            holder.filters.setVisibility(View.GONE);
        // The HTML puts the address in bold on the first line and the name on the second.
        holder.address.setText(Html.fromHtml("<b>" + mTrips.get(position).getDir() + "</b>" + "<br> " + mTrips.get(position).getName()));
        // The literal string "null" is treated as absent.
        if (precio != null && !precio.isEmpty() && !precio.equals("null")) {
            // The price, already prefixed with "$" above, is shown in the app view.
            holder.app.setText(precio);
            holder.app.setVisibility(View.VISIBLE);
        } else
            holder.app.setVisibility(View.GONE);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View child = inflater.inflate(R.layout.item_history, parent, false);

        return new ViewHolder(child);
    }
}
