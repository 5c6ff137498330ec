package com.hm.features.myhm.club.purchases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.club.ClubItem;
import com.hm.text.Texts;

import java.util.ArrayList;

/**
 * Class that represents a Purchases club item.
 * Inflate rows depending on the number of purchases (up to three)
 * Set any information to its views and assigns pressed/normal states.
 */
public class PurchasesItem extends ClubItem {
	
	/**
	 * Maximum number of inflated rows.
	 */
	private static final int MAX_ROWS = 3;
	
	/**
	 * Context.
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
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public PurchasesItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Same padding source as the events item, so both club items look identical in either
		// state.
		mPadding =  this.mContext.getResources().getDimensionPixelSize(R.dimen.my_shopping_item_padding);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run before the state methods, which use this view without a null check.
		mBackground = findViewById(R.id.my_hm_club_item_purchases_layout_bg);
	}
	
	/**
	 * Set purchase rows from ArrayList of PurchaseRow (up to 3).
	 * 
	 * @param purchases
	 */
	public void populate(ArrayList<PurchaseRow> purchases) { 
		// Rows are appended, never cleared, so calling populate twice duplicates the shown rows.
		LinearLayout purchasesLayout = (LinearLayout) findViewById(R.id.my_hm_club_item_purchases_layout_purchases_container);
		
		// Shows at most MAX_ROWS rows; an empty list shows none, and a null list throws here.
		int maxRows = Math.min(purchases.size(), MAX_ROWS);
		for(int index = 0 ; index < maxRows ; index++) {
			purchasesLayout.addView(purchases.get(index).getView(mContext));
		}
		
		// The summary counts every purchase, not just the shown ones, e.g. five purchases show
		// three rows and a count of five.
		int numberOfPurchases = purchases.size();
		((TextView) findViewById(R.id.my_hm_club_item_purchases_textview_summary))
			.setText(Texts.getQuantityString(mContext,"my.hm.club.item.purchases.summary", numberOfPurchases,numberOfPurchases));
	}
	
	/**
	 * Sets the border drawable and paddings when entering pressed state.
	 */
	private void setPressedState() {
		mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_pressed);
		mBackground.setPadding(0, mPadding, 0, mPadding);
	}
	
	/**
	 * Sets the border drawable and paddings when entering normal state.
	 */
	public void resetPressedState() {
		mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_normal);
		// The padding is set again because changing the background resource can reset it.
		mBackground.setPadding(0, mPadding, 0, mPadding);
	}
	
}
