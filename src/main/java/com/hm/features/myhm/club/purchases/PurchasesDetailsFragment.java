/*
 * Shows the full list of club purchases. The caller passes an ArrayList of PurchaseRow under
 * EXTRA_PURCHASE_ROWS, and onCreateView adds one inflated row per entry to the purchases
 * container, then reports a page view to Tealium. Without that list the fragment asks MainActivity
 * to finish it with a cancelled result instead.
 */
package com.hm.features.myhm.club.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;

import java.util.ArrayList;

/**
 * Class for My Purchases details fragment.
 * Sets the ArrayList of PurchaseRow to each row that will be shown.
 *
 */
public class PurchasesDetailsFragment extends HMFragment implements TealiumPage{

	/**
	 * Argument key; the value stored under it must be an ArrayList of PurchaseRow for the cast in
	 * onCreateView to hold.
	 */
	public static final String EXTRA_PURCHASE_ROWS = "extra_purchase_rows";

	private Context mContext;

	private static final String PAGE_CATEGORY = "MY_HM";

	private static final String PAGE_ID = "My H&M Club : My Purchases";

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Row views are later inflated with the application context rather than the activity.
	        mContext = getActivity().getApplicationContext();
	    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
		View v = inflater.inflate(R.layout.my_hm_club_details_purchases, container, false);
		
		@SuppressWarnings("unchecked")
		ArrayList<PurchaseRow> purchaseRows = (ArrayList<PurchaseRow>) getArguments().getSerializable(EXTRA_PURCHASE_ROWS);
		// Missing list: the fragment is closed with RESULT_CANCELED and no page view is tracked,
		// but the inflated layout is still returned.
		if(purchaseRows == null) {
			((MainActivity)getActivity()).finishFragment(Activity.RESULT_CANCELED);
		} else {
			LinearLayout purchasesLayout = (LinearLayout) v.findViewById(R.id.my_hm_club_details_purchases_layout_purchases_container);
			for(PurchaseRow purchaseRow : purchaseRows) {
				purchasesLayout.addView(purchaseRow.getView(mContext));
			}
			trackPageView(PAGE_ID,PAGE_CATEGORY);
		}
		
		return v;
	}

	@Override
	public void trackPageView(String pageId, String pageCategory) {
		TealiumPageView pageView = new TealiumPageView();
		pageView.setPageId(pageId);
		pageView.setPageCategory(pageCategory);
		TealiumUtil.trackPageView(pageView);
		
	}

}
