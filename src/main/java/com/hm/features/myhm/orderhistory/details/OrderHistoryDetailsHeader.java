/*
 * List header for the order-details screen that can reveal a tracking row. When the row is tapped,
 * it opens the in-app web-view route with the tracking URL, the page title and a landscape flag in
 * a bundle. showTrackLink must be called after inflation, since it finds the row by id.
 */
package com.hm.features.myhm.orderhistory.details;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.navigation.Router;

public class OrderHistoryDetailsHeader extends LinearLayout {

	private Context mContext;

	public OrderHistoryDetailsHeader(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	protected void showTrackLink(final String trackUrl, final String pageTitle) {
		View trackLayout = findViewById(R.id.my_shopping_details_header_layout_track);
		trackLayout.setVisibility(View.VISIBLE);
		trackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The extras use literal string keys, so these must match the keys the web-view
				// route reads.
				bundle.putString("com.hm.app.hmwebviewactivity.extra_url", trackUrl);
				bundle.putString("com.hm.app.hmwebviewactivity.extra_title", pageTitle);
				bundle.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
				// Uses the context from construction for both the route string and the navigation
				// call.
				Router.gotoLink(mContext.getString(R.string.router_link_webview), bundle, mContext);
			}
		});

	}

}
