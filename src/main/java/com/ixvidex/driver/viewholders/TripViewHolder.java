package com.ixvidex.driver.viewholders;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.R;
import com.ixvidex.driver.models.Trip;

/**
 * Row of the old home's trip list (item_trip). The buttons are public because TripsFragment sets
 * their click listeners. A trip not yet accepted offers accept and reject; an accepted one offers
 * map, notify, message, chat (when enabled) and reassign (when the tenant enables it).
 */
public class TripViewHolder extends RecyclerView.ViewHolder {

    public Button aceptar;
    public Button rechazar;
    public Button reasignar;
    public Button mapa;
    public Button notificar;
    public Button mensaje;
    public Button chat;

    private TextView mNumber;
    private TextView mName;
    private TextView mAddress;
    private TextView mComments;
    private TextView mCreated;
    private TextView mUnseenCount;

    public TripViewHolder(@NonNull View itemView) {
        super(itemView);
        aceptar = itemView.findViewById(R.id.aceptar);
        rechazar = itemView.findViewById(R.id.rechazar);
        reasignar = itemView.findViewById(R.id.reasignar);
        mapa = itemView.findViewById(R.id.mapa);
        notificar = itemView.findViewById(R.id.notificar);
        mensaje = itemView.findViewById(R.id.mensaje);
        chat = itemView.findViewById(R.id.chat);
        mNumber = itemView.findViewById(R.id.numberTrip);
        mName = itemView.findViewById(R.id.nombre);
        mAddress = itemView.findViewById(R.id.direccion);
        mComments = itemView.findViewById(R.id.comentarios);
        mCreated = itemView.findViewById(R.id.creado);
        mUnseenCount = itemView.findViewById(R.id.count);
    }

    /**
     * @param tripUid         the trip's key, shown as its number
     * @param reassignEnabled whether the reassign button may show
     * @param unseenCount     unseen chat messages of this trip; hidden when 0
     */
    public void bindToTrip(Trip trip, String tripUid, boolean reassignEnabled, int unseenCount) {
        mNumber.setText(tripUid);
        mName.setText(trip.getNombre());
        mAddress.setText(trip.getDireccion());
        mComments.setText(trip.getComentarios());
        mCreated.setText(DateUtils.formatDateTime(itemView.getContext(), trip.getCreado(),
                DateUtils.FORMAT_SHOW_TIME));

        boolean accepted = trip.isAceptado();
        aceptar.setVisibility(accepted ? View.GONE : View.VISIBLE);
        rechazar.setVisibility(accepted ? View.GONE : View.VISIBLE);
        mapa.setVisibility(accepted ? View.VISIBLE : View.GONE);
        notificar.setVisibility(accepted ? View.VISIBLE : View.GONE);
        mensaje.setVisibility(accepted ? View.VISIBLE : View.GONE);
        chat.setVisibility(accepted && trip.isChatEnable() ? View.VISIBLE : View.GONE);
        reasignar.setVisibility(accepted && reassignEnabled ? View.VISIBLE : View.GONE);

        mUnseenCount.setText(String.valueOf(unseenCount));
        mUnseenCount.setVisibility(unseenCount > 0 ? View.VISIBLE : View.GONE);
    }
}
