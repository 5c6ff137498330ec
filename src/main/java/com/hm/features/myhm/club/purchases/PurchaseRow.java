/*
 * Holds one club purchase as four display strings and builds a row view from them. Being
 * Serializable lets a list of rows travel in fragment arguments, where PurchasesDetailsFragment
 * reads it back and asks each row for its view.
 */
package com.hm.features.myhm.club.purchases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hm.R;

import java.io.Serializable;

public class PurchaseRow implements Serializable {

	private static final long serialVersionUID = -5958680608445900792L;
	
	private String mDate;
	private String mSum;
	private String mType;
	private String mShop;
	
	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String getSum() {
		return mSum;
	}

	public void setSum(String sum) {
		this.mSum = sum;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getShop() {
		return mShop;
	}

	public void setShop(String shop) {
		this.mShop = shop;
	}

	/**
	 * Inflates a fresh view on every call, so the same row can be shown in more than one
	 * container. A null field leaves its TextView empty.
	 */
	protected View getView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_hm_club_item_purchases_row, null);
		((TextView) view.findViewById(R.id.my_hm_club_item_purchase_row_textview_date)).setText(mDate);
		((TextView) view.findViewById(R.id.my_hm_club_item_purchase_row_textview_sum)).setText(mSum);
		((TextView) view.findViewById(R.id.my_hm_club_item_purchase_row_textview_type)).setText(mType);
		((TextView) view.findViewById(R.id.my_hm_club_item_purchase_row_textview_shop)).setText(mShop);
		return view;
	}

}
