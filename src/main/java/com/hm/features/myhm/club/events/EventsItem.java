package com.hm.features.myhm.club.events;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hm.R;
import com.hm.features.myhm.club.ClubItem;

/**
 * Class that represents an Events club item.
 * Set any information to its views and assigns pressed/normal states.  
 */
public class EventsItem extends ClubItem {
	
	/**
	 * Context 
	 */
	private Context mContext;
	
	/**
	 * View used to change the background of the item. 
	 */
	private View mBackground;
	
	/**
	 * Integer for the views paddings depending on the screen.
	 */
	private int mPadding;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public EventsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// The padding is read once here and reused by both state methods, so the background keeps
		// the same vertical padding whichever drawable is set.
		mPadding =  this.mContext.getResources().getDimensionPixelSize(R.dimen.my_shopping_item_padding);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The background view is only found after inflation; calling either state method before
		// this point dereferences null.
		mBackground = findViewById(R.id.my_hm_club_item_events_layout_bg);
	}
	
	/**
	 * Sets the border drawable and paddings when entering pressed state.
	 */
	private void setPressedState() {
		mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_pressed);
		// Setting a background resource can replace the view's padding with the drawable's own, so
		// the padding is reapplied right after.
		mBackground.setPadding(0, mPadding, 0, mPadding);
	}
	
	/**
	 * Sets the border drawable and paddings when entering normal state.
	 */
	public void resetPressedState() {
		mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_normal);
		mBackground.setPadding(0, mPadding, 0, mPadding);
	}
}
