/*
 * Builds the order-details screen for one DeliveryPackage read from the fragment arguments. It
 * sets the page title, adds a header with the delivery status and an optional tracking link, adds
 * a footer filled from the package totals, and attaches an adapter for the order rows. It then
 * records a page view.
 */
package com.hm.features.myhm.orderhistory.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.myhm.orderhistory.DeliveryPackage;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.text.Texts;

public class OrderHistoryDetailsFragment extends HMFragment implements TealiumPage {

	/**
	 * Argument key for the serialized DeliveryPackage. The package must be present, because
	 * onCreateView reads from it with no null check.
	 */
	public static final String EXTRA_DELIVERY_PACKAGE = "extra_delivery_package";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		clearActionBarButtons();
		View view = inflater.inflate(R.layout.my_shopping_details, container, false);
		// The application context is used for text lookups and handed to the row adapter.
		Context context = getActivity().getApplicationContext();

		DeliveryPackage deliveryPackage = (DeliveryPackage) getArguments().getSerializable(EXTRA_DELIVERY_PACKAGE);

        // The formatted title is also passed to the header, where it becomes the web-view title
        // when tracking is opened.
        String title = Texts.get(context, "my.shopping.details.page.title", deliveryPackage.getDeliveryDate());
        ((TextView) view.findViewById(R.id.my_shopping_details_textview_page_title)).setText(title);

		ListView list = (ListView) view.findViewById(R.id.my_shopping_details_listview_list);
		list.setHeaderDividersEnabled(false);

		// Inflated with no parent; addHeaderView attaches it to the list below.
		OrderHistoryDetailsHeader header =
				(OrderHistoryDetailsHeader) inflater.inflate(R.layout.my_shopping_details_header, null);
		((TextView) header.findViewById(R.id.my_shopping_details_header_textview_delivery_status)).setText(Texts.get(
				context, "my.shopping.delivery.status.title", deliveryPackage.getLocalizedType()));
		if (deliveryPackage.isTrackLinkVisible()) {
			header.showTrackLink(deliveryPackage.getTrackLinkUrl(), title);
		}
		// Header and footer are added before setAdapter, since older ListView versions reject
		// header or footer views added after an adapter is set.
		list.addHeaderView(header);

		OrderHistoryDetailsFooter footer =
				(OrderHistoryDetailsFooter) inflater.inflate(R.layout.my_shopping_details_footer, null);
		footer.populate(deliveryPackage);
		list.addFooterView(footer);

		list.setAdapter(new OrderHistoryDetailsAdapter(context, deliveryPackage.getOrderRows()));
        trackPageView();
		return view;
	}

    /**
     * Sends a page view with a fixed category and page id on each creation of the view.
     */
    public void trackPageView() {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageCategory("MY_HM");
        pageView.setPageId("My Purchases : Details");
        TealiumUtil.trackPageView(pageView);
    }
}
