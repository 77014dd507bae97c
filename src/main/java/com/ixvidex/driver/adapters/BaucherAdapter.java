/*
 * Shows submitted vouchers, one item_baucher row each, with the bauchera name, amount, receipt
 * number and creation time, and passes a tapped voucher to an optional listener.
 */
package com.ixvidex.driver.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.R;
import com.ixvidex.driver.models.BaucherModel;

import java.util.ArrayList;

public class BaucherAdapter extends RecyclerView.Adapter<BaucherAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<BaucherModel> mBauchers;
    private OnBaucherSelectedListener mListener;

    public BaucherAdapter(Context context, ArrayList<BaucherModel> vouchers,
                          OnBaucherSelectedListener listener) {
        mContext = context;
        mBauchers = vouchers;
        mListener = listener;
    }

    /**
     * Takes milliseconds; onBindViewHolder converts the model's seconds before calling it.
     */
    private CharSequence converteTimestamp(long time) {

        return DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    @Override
    public int getItemCount() {
        return mBauchers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BaucherModel baucher = mBauchers.get(position);

        holder.bauchera.setText(baucher.getNombre_bauchera());
        // %d needs integral values, so the amount is shown without decimals or grouping: 1500
        // becomes "$1500", and receipt 42 becomes "#42".
        holder.importe.setText(String.format("$%d", baucher.getMonto()));
        holder.comprobante.setText(String.format("#%d", baucher.getBaucher()));

        // fechaCreado is in seconds. Multiplying by the long 1000L does the work in long
        // arithmetic, so large second counts do not overflow an int; for example, 90 becomes 90000
        // ms.
        holder.fecha.setText(converteTimestamp(baucher.getFechaCreado() * 1000L));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and then taps are ignored.
                if (mListener != null) {
                    mListener.onBaucherSelected(baucher);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_baucher,
                parent, false);

        return new ViewHolder(view);
    }

    public interface OnBaucherSelectedListener {
        void onBaucherSelected(BaucherModel baucher);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView importe, comprobante, fecha, bauchera;

        ViewHolder(View itemView) {
            super(itemView);

            importe = itemView.findViewById(R.id.importe);
            comprobante = itemView.findViewById(R.id.comprobante);
            fecha = itemView.findViewById(R.id.fecha);
            bauchera = itemView.findViewById(R.id.bauchera);
        }
    }
}
