/*
 * Feeds the pending orders of a delivery to a product slider, with one page per order. The
 * constructor stores the order array and then queues background loads of extra product info,
 * starting at the opening page and working outward. getView inflates each page view once,
 * registers it as a listener on the parent Slider, and binds the product for the requested
 * position to it.
 */
package com.hm.features.myhm.pendingorders.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingOrder;
import com.hm.features.store.products.Product;
import com.hm.features.store.productview.AbstractProductViewerAdapter;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.utils.DebugUtils;
import com.hm.widget.slider.Slider;

public class PendingOrdersEditItemAdapter extends AbstractProductViewerAdapter {

	private PendingOrder[] mOrders;

	public PendingOrdersEditItemAdapter(Context context, PendingOrder[] orders, int startItemPosition, int width, int height) {
		super(context, width, height);
		mOrders = orders;
		// load reads mOrders, so it has to run after the array is assigned.
		load(startItemPosition);
	}

	@Override
	public int getCount() {
		return mOrders.length;
	}
	
	@Override
	public Product getItem(int position) {
		return mOrders[position].getProduct();
	}
	
	public PendingOrder getOrder(int position) {
		return mOrders[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		synchronized (this) {

			try {
				if (convertView == null) {
					// Only a newly inflated view is added as a slider listener, so a recycled view
					// is not registered twice; parent must be a Slider or the cast fails.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.pending_order_viewer_image, null);
					((Slider) parent).addSliderListener((ProductViewerItem) convertView);
				}
				
				((ProductViewerItem) convertView).setProduct(getItem(position), getScreenWidth(), getScreenHeight());
				
			} catch (Throwable e) {
				// Errors are handed to onGetViewError, and the view is still returned even if it
				// was never bound.
				onGetViewError(e);
			}
		}
		return convertView;
	}

	/**
	 * Loads the extra info for the items, starting at the given position and moving outward in both directions.
	 * 
	 * @param position the starting position
	 */
	private void load(int position) {		
		// Pages closest to the opening one are fetched first; with 5 orders and position 2 the
		// queue order is 2, 1, 3, 0, 4, and the loop stops once plusIndex reaches 5 and minusIndex
		// reaches -1.
		int plusIndex = position;
		int minusIndex = position-1;

		while (plusIndex < mOrders.length || minusIndex >= 0) {
			try {
				if (plusIndex < mOrders.length) {
					mExecutor.execute(new ExtraInfoGetter(mOrders[plusIndex].getProduct()));
				}
				if (minusIndex >= 0) {
					mExecutor.execute(new ExtraInfoGetter(mOrders[minusIndex].getProduct()));
				}
				
			} catch (IndexOutOfBoundsException e) {
				DebugUtils.log("Got IndexOutOfBoundsException: plusIndex = " + plusIndex, " minusIndex = " + minusIndex);
			}
			plusIndex++;
			minusIndex--;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the array order.
		return position;
	}

}
