/*
 * Shows account movements in a RecyclerView, one item_movement row per entry. Each row shows the
 * movement's date and time, its detail text and its amount. The amount is formatted with German
 * number rules and a dollar sign, in red when negative and black otherwise.
 */
package com.ixvidex.driver.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.R;
import com.ixvidex.driver.models.AccountMovements;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept as given, not copied; getItemCount reads its size on every call, so the owner must
     * notify the adapter after changing it.
     */
    private ArrayList<AccountMovements> mMovements;

    public AccountAdapter(Context context, ArrayList<AccountMovements> movements) {
        mContext = context;
        mMovements = movements;
    }

    /**
     * Treats the timestamp as milliseconds, as DateUtils expects, and formats it with an
     * abbreviated weekday, date and time in the device's locale.
     */
    private CharSequence converteTimestamp(Long timestamp) {
        return DateUtils.formatDateTime(mContext, timestamp, DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    @Override
    public int getItemCount() {
        return mMovements.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AccountMovements movements = mMovements.get(position);

        holder.date.setText(converteTimestamp(movements.getDate()));
        holder.detail.setText(movements.getDetail());

        // German formatting uses a dot for thousands and a comma for decimals, and two fraction
        // digits are forced. So 1234.5 becomes "1.234,50", shown as "$1.234,50", and -20 becomes
        // "$-20,00".
        NumberFormat formato = NumberFormat.getNumberInstance(Locale.GERMAN);
        formato.setMaximumFractionDigits(2);
        formato.setMinimumFractionDigits(2);
        String cadena = formato.format(movements.getAmount());

        holder.amount.setText(String.format("$%s", cadena));

        // Both branches set the colour because rows are recycled and would otherwise keep the red
        // from an earlier negative amount; zero counts as non-negative.
        if (movements.getAmount() < 0) {
            holder.amount.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
        } else {
            holder.amount.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_movement, parent, false);

        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView date, detail, amount;

        ViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            detail = itemView.findViewById(R.id.detail);
            amount = itemView.findViewById(R.id.amount);
        }
    }
}
