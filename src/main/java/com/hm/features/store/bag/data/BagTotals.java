/*
 * Holds the bag totals as strings, plus one information text joined from three disclaimer strings
 * and a localized delivery notice.
 */
package com.hm.features.store.bag.data;

import android.content.Context;

import com.hm.text.Texts;

public class BagTotals {

	private String mTotalPriceBeforeDiscount;
	private String mTotalDiscount;
	private String mFreightFee;
	private String mTotalPrice;
	private String mProductSubtotal;
	private final String mCombinedShoppingBagInformation;


	public BagTotals(String totalPriceBeforeDiscount, String totalDiscount,
			String freightFee, String totalPrice, String productSubtotal,
			String combinedShoppingBagInformation) {
		mTotalPriceBeforeDiscount = totalPriceBeforeDiscount;
		mTotalDiscount = totalDiscount;
		mFreightFee = freightFee;
		mTotalPrice = totalPrice;
		mProductSubtotal = productSubtotal;
		mCombinedShoppingBagInformation = combinedShoppingBagInformation;
	}

	/**
	 * Builds the information text before delegating to the plain constructor.
	 */
	public BagTotals(Context context, String totalPriceBeforeDiscount, String totalDiscount,
			String freightFee,
			String totalPrice, String productSubtotal, String prelCosts,
			String discounts, String savetime) {
		this(totalPriceBeforeDiscount, totalDiscount, freightFee, totalPrice,
				productSubtotal, buildCombinedShoppingbagInformationText(context,
						prelCosts, discounts, savetime));
	}

	public String getProductSubtotal() {
		return mProductSubtotal;
	}

	public String getTotalDiscount() {
		return mTotalDiscount;
	}

	public String getTotalPriceBeforeDiscount() {
		return mTotalPriceBeforeDiscount;
	}

	public String getFreightFee() {
		return mFreightFee;
	}

	public String getTotalPrice() {
		return mTotalPrice;
	}
	
	/**
	 * Joins the parts with blank lines: preliminary costs, discounts, delivery notice, then save
	 * time. For example, "A", "B", delivery "C" and "D" give "A\n\nB\n\nC\n\nD", and a null part
	 * is appended as "null".
	 */
	private static String buildCombinedShoppingbagInformationText(Context context, String preliminaryCosts,
			String discounts, String saveTime) {
		StringBuilder builder = new StringBuilder();
		builder.append(preliminaryCosts);
		builder.append("\n\n");
		builder.append(discounts);
		builder.append("\n\n");
		builder.append(Texts.get(context, "shoppingbag.delivery.information"));
		builder.append("\n\n");
		builder.append(saveTime);
		return builder.toString();
	}
	
	public String getCombinedShoppingBagInformation() {
		return mCombinedShoppingBagInformation;
	}
}
