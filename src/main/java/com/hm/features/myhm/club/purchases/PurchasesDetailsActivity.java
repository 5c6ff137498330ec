/*
 * Shows the purchase rows passed in through the launching intent, adding one view per row to a
 * vertical container and posting a page-view metric. If the intent carries no rows, the screen
 * closes right away.
 */
package com.hm.features.myhm.club.purchases;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.metrics.Metrics;

import java.util.ArrayList;

public class PurchasesDetailsActivity extends HMActivity {
    
    public static final String EXTRA_PURCHASE_ROWS = "extra_purchase_rows";
    
    private Context mContext;
    
    public PurchasesDetailsActivity() {
        super(R.id.my_hm_club_details_purchases_main_menu_bar, false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.my_hm_club_details_purchases);
        @SuppressWarnings("unchecked")
        ArrayList<PurchaseRow> purchaseRows = (ArrayList<PurchaseRow>) getIntent().getSerializableExtra(EXTRA_PURCHASE_ROWS);
        if (purchaseRows == null) {
            finish();
        } else {
            LinearLayout container = (LinearLayout) findViewById(R.id.my_hm_club_details_purchases_layout_purchases_container);
            for (PurchaseRow row : purchaseRows) {
                // Rows are added in list order, so the screen shows them in the order the caller
                // supplied.
                container.addView(row.getView(mContext));
            }
            Metrics.post(Metrics.Event.HM_CLUB_PURCHASES_PV);
        }
    }
}
