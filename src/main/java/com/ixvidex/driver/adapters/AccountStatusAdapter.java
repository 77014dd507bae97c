/*
 * Lists the days of an account statement, each with its own nested list of concepts, and reports
 * taps on a day to a listener. A day's label gets a background chosen by its status code. Each of
 * its concepts is inflated as a row_account_status view inside the item's concepts layout, with
 * the amount formatted in German style and coloured by the concept's status. These nested rows are
 * rebuilt on every bind, since the holder keeps only the day label and the container.
 */
package com.ixvidex.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvidex.driver.R;
import com.ixvidex.driver.models.AccountConcept;
import com.ixvidex.driver.models.AccountConcepts;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccountStatusAdapter extends RecyclerView.Adapter<AccountStatusAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<AccountConcepts> mConcepts;
    /**
     * Receives the whole day entry when its row is tapped.
     */
    private OnConceptSelectedListener mListener;


    public AccountStatusAdapter(Context context, ArrayList<AccountConcepts> concepts,
                                OnConceptSelectedListener listener) {
        mContext = context;
        mConcepts = concepts;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mConcepts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final AccountConcepts concept = mConcepts.get(position);

        holder.mDay.setText(concept.getDay());
        // The listener is set on each bind, so a recycled row reports the day it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onConceptSelected(concept);
            }
        });

        // Status 1 gives a red background and 2 orange; 3, 4 and any other value give green.
        switch (concept.getStatus()) {
            case 1:
                holder.mDay.setBackgroundResource(R.drawable.background_red);
                break;
            case 2:
                holder.mDay.setBackgroundResource(R.drawable.background_orange);
                break;
            case 3:
                holder.mDay.setBackgroundResource(R.drawable.background_green);
                break;
            case 4:
                holder.mDay.setBackgroundResource(R.drawable.background_green);
                break;
            default:
                holder.mDay.setBackgroundResource(R.drawable.background_green);
                break;
        }

        // A recycled holder still holds the concept rows of the day it showed before; without this
        // step the new rows would be added after them.
        holder.mConceptsLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (AccountConcept item : concept.getConcepts()) {
            // Inflated without a parent, so layout attributes on the row's root are not applied;
            // addView gives it the container's default layout parameters.
            View view = inflater.inflate(R.layout.row_account_status, null);

            TextView tvConcept = view.findViewById(R.id.concept);
            TextView tvAmount = view.findViewById(R.id.amount);

            tvConcept.setText(item.getConcept());

            // A new formatter is built for each concept row. With forced two decimals and German
            // grouping, 1500 shows as "$1.500,00".
            NumberFormat formato = NumberFormat.getNumberInstance(Locale.GERMAN);
            formato.setMaximumFractionDigits(2);
            formato.setMinimumFractionDigits(2);
            String cadena = formato.format(item.getAmount());

            tvAmount.setText(String.format("$%s", cadena));

            // Concept status 1 or 2 shows the amount in red; 3, 4 and any other value show it in
            // black.
            switch (item.getStatus()) {
                case 1:
                    tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
                    break;
                case 2:
                    tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
                    break;
                case 3:
                    tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                    break;
                case 4:
                    tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                    break;
                default:
                    tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                    break;
            }

            holder.mConceptsLayout.addView(view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_status,
                parent, false);

        return new ViewHolder(view);
    }

    /**
     * Receives the day whose row was tapped, with all of its concepts.
     */
    public interface OnConceptSelectedListener {
        void onConceptSelected(AccountConcepts concept);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mDay;
        private LinearLayout mConceptsLayout;

        ViewHolder(View itemView) {
            super(itemView);

            mDay = itemView.findViewById(R.id.day);
            mConceptsLayout = itemView.findViewById(R.id.concepts_layout);
        }
    }
}
