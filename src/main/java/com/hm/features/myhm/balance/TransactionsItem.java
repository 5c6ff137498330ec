package com.hm.features.myhm.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;

public class TransactionsItem extends RelativeLayout {

    /**
     * Instantiates a new transactions item.
     * 
     * @param context the context
     * @param attrs the attrs
     */
    public TransactionsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the data.
     * 
     * @param transactions the new data
     */
    public void setData(Transaction[] transactions) {
        // The container is cleared first, so calling this again on a reload shows each transaction
        // once.
        LinearLayout rowsLayout = (LinearLayout) findViewById(R.id.my_balance_item_transactions_layout_container);
        rowsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Transaction transaction : transactions) {
            // Inflated with no parent, so the row's root layout params are not applied until
            // addView gives it the container's defaults.
            View row = inflater.inflate(R.layout.my_balance_item_transactions_row, null);
            ((TextView) row.findViewById(R.id.my_balance_item_transactions_row_textview_date))
                    .setText(transaction.getDate());
            ((TextView) row.findViewById(R.id.my_balance_item_transactions_row_textview_sum))
                    .setText(transaction.getSum());
            ((TextView) row.findViewById(R.id.my_balance_item_transactions_row_textview_balance))
                    .setText(transaction.getBalance());
            ((TextView) row.findViewById(R.id.my_balance_item_transactions_row_textview_transaction))
                    .setText(transaction.getTransactionType());
            rowsLayout.addView(row);
        }
    }
}
