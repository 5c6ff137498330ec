/*
 * Shows the details of one delivery package taken from the launching intent. The page title is
 * built from its delivery date. A header shows the delivery status and, when enabled, a tracking
 * link, and the order rows come from an adapter. A footer is filled from the same package.
 * onResume resets the header's pressed state each time the screen returns.
 */
package com.hm.features.myhm.orderhistory.details;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.features.myhm.orderhistory.DeliveryPackage;
import com.hm.text.Texts;

public class OrderHistoryDetailsActivity extends HMActivity {
    
    public static final String EXTRA_DELIVERY_PACKAGE = "extra_delivery_package";
    
    private DeliveryPackage mDeliveryPackage;
    
    private OrderHistoryDetailsHeader mHeader;
    
    public OrderHistoryDetailsActivity() {
        super(R.id.my_shopping_details_main_menu_bar, false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shopping_details);
        // The package extra is required, because the lines below call it without a null check.
        mDeliveryPackage = (DeliveryPackage) getIntent().getSerializableExtra(EXTRA_DELIVERY_PACKAGE);
        
        String pageTitle = Texts.get(getApplicationContext(), "my.shopping.details.page.title", mDeliveryPackage.getDeliveryDate());
        ((TextView) findViewById(R.id.my_shopping_details_textview_page_title)).setText(pageTitle);
        ListView list = (ListView) findViewById(R.id.my_shopping_details_listview_list);
        // Stops the list from drawing a divider below the header row.
        list.setHeaderDividersEnabled(false);
        mHeader = (OrderHistoryDetailsHeader) getLayoutInflater().inflate(R.layout.my_shopping_details_header, null);
        
        ((TextView) mHeader.findViewById(R.id.my_shopping_details_header_textview_delivery_status)).setText(Texts.get(getApplicationContext(), "my.shopping.delivery.status.title", mDeliveryPackage.getLocalizedType()));
        if (mDeliveryPackage.isTrackLinkVisible()) {
            // The tracking link is shown only when the package reports it visible; the page title
            // is passed along with its URL.
            mHeader.showTrackLink(mDeliveryPackage.getTrackLinkUrl(), pageTitle);
        }
        // Header and footer are added before setAdapter, which older Android ListView versions
        // require.
        list.addHeaderView(mHeader);
        
        OrderHistoryDetailsFooter footer = (OrderHistoryDetailsFooter) getLayoutInflater().inflate(R.layout.my_shopping_details_footer, null);
        footer.populate(mDeliveryPackage);
        list.addFooterView(footer);
        
        OrderHistoryDetailsAdapter adapter = new OrderHistoryDetailsAdapter(getApplicationContext(), mDeliveryPackage.getOrderRows());
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHeader.resetPressedState();
    }
}
