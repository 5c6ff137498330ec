/*
 * Base layout that holds a click gate shared by every pending-delivery item. Clicks clear it, and
 * enableTouch opens it again.
 */
package com.hm.features.myhm.pendingorders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PendingDeliveryItemLayout extends RelativeLayout {
	
	protected static boolean sEnabled = true;
	
	public PendingDeliveryItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected static void enableTouch() {
		sEnabled = true;
	}
}
