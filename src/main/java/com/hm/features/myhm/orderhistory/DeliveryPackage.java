/*
 * Carries one delivery or return package of an order as filled in by DeliveryPackageParser:
 * identifiers, type, dates, money amounts, tracking link, refund details and its order rows. Every
 * value except the track-link flag is kept as the string the parser received, so nothing here
 * formats or computes amounts. It implements Serializable so it can be written with Java
 * serialization.
 */
package com.hm.features.myhm.orderhistory;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryPackage implements Serializable{

	private static final long serialVersionUID = 4552763662380209013L;
	/**
	 * Known values of mType as read from the type element. Being protected, they are visible to
	 * this package and to subclasses.
	 */
	protected static final String TYPE_RETURN_PACKAGE = "RETURN_PACKAGE";
	protected static final String TYPE_DELIVERY_PACKAGE = "DELIVERY_PACKAGE";
	protected static final String TYPE_INPROGRESS_PACKAGE = "INPROGRESS_PACKAGE";
	protected static final String TYPE_NONCOLLECTED_PACKAGE = "NONCOLLECTED_PACKAGE";
	
	private String mDeliveryPackageId;
	/**
	 * Raw type code, compared with the TYPE_ constants; mLocalizedType holds the display text,
	 * which the parser upper-cases.
	 */
	private String mType;
	private String mLocalizedType;
	private String mDeliveryDate;
	/**
	 * Filled from the formattedTimeslotDeliveryDate element, separately from mDeliveryDate.
	 */
	private String mTimeSlotDeliveryDate;
	/**
	 * Amounts stay as received text, and no arithmetic links them here, so mTotalAfterDiscount and
	 * mPackageTotal are not derived from the other fields.
	 */
	private String mTotal;
	private String mDiscount;
	private String mTotalAfterDiscount;
	private String mDeliveryFee;
	private String mReturnFee;
	private String mTax;
	private String mPackageTotal;
	/**
	 * Set through Boolean.parseBoolean, so any text other than a case-insensitive true, and a
	 * missing element, leave it false.
	 */
	private boolean mTrackLinkVisible;
	private String mTrackLinkUrl;
	private String mRefundToPaymentMethod;
	private String mRefundToGiftCard;
	/**
	 * Filled from paymentMethod; the two refund fields above come from refundToPaymentMethod and
	 * refundToGiftCard.
	 */
	private String mPaymentMethod;
	
	/**
	 * The list object the parser built for this package's orderRows element; the getter and setter
	 * share that reference rather than copying it.
	 */
	private ArrayList<OrderRow> mOrderRows;
	
	public String getTimeSlotDeliveryDate() {
		return mTimeSlotDeliveryDate;
	}

	public void setTimeSlotDeliveryDate(String mTimeSlotDeliveryDate) {
		this.mTimeSlotDeliveryDate = mTimeSlotDeliveryDate;
	}

	public String getDeliveryPackageId() {
		return mDeliveryPackageId;
	}
	
	public void setDeliveryPackageId(String mDeliveryPackageId) {
		this.mDeliveryPackageId = mDeliveryPackageId;
	}
	
	public String getType() {
		return mType;
	}
	
	public void setType(String mType) {
		this.mType = mType;
	}

	public String getLocalizedType() {
		return mLocalizedType;
	}

	public void setLocalizedType(String mLocalizedType) {
		this.mLocalizedType = mLocalizedType;
	}

	public String getDeliveryDate() {
		return mDeliveryDate;
	}
	
	public void setDeliveryDate(String mDeliveryDate) {
		this.mDeliveryDate = mDeliveryDate;
	}
	
	public String getTotal() {
		return mTotal;
	}
	
	public void setTotal(String mTotal) {
		this.mTotal = mTotal;
	}
	
	public String getDiscount() {
		return mDiscount;
	}
	
	public void setDiscount(String mDiscount) {
		this.mDiscount = mDiscount;
	}
	
	public String getTotalAfterDiscount() {
		return mTotalAfterDiscount;
	}
	
	public void setTotalAfterDiscount(String mTotalAfterDiscount) {
		this.mTotalAfterDiscount = mTotalAfterDiscount;
	}
	
	public String getDeliveryFee() {
		return mDeliveryFee;
	}
	
	public void setDeliveryFee(String mDeliveryFee) {
		this.mDeliveryFee = mDeliveryFee;
	}
	
	public String getReturnFee() {
		return mReturnFee;
	}
	
	public void setReturnFee(String mReturnFee) {
		this.mReturnFee = mReturnFee;
	}
	
	public String getTax() {
		return mTax;
	}
	
	public void setTax(String mTax) {
		this.mTax = mTax;
	}
	
	public String getPackageTotal() {
		return mPackageTotal;
	}
	
	public void setPackageTotal(String mPackageTotal) {
		this.mPackageTotal = mPackageTotal;
	}
	
	public boolean isTrackLinkVisible() {
		return mTrackLinkVisible;
	}
	
	public void setTrackLinkVisible(boolean mTrackLinkVisible) {
		this.mTrackLinkVisible = mTrackLinkVisible;
	}
	
	public String getTrackLinkUrl() {
		return mTrackLinkUrl;
	}
	
	public void setTrackLinkUrl(String mTrackLinkUrl) {
		this.mTrackLinkUrl = mTrackLinkUrl;
	}
	
	public ArrayList<OrderRow> getOrderRows() {
		return mOrderRows;
	}
	
	public void setOrderRows(ArrayList<OrderRow> mOrderRows) {
		this.mOrderRows = mOrderRows;
	}
	public void setRefundToPaymentMethod(String refundToPaymentMethod) {
		this.mRefundToPaymentMethod = refundToPaymentMethod;
	}

	public String getRefundToPaymentMethod() {
		return mRefundToPaymentMethod;
	}

	public void setRefundToGiftCard(String refundToGiftCard) {
		this.mRefundToGiftCard = refundToGiftCard;
	}

	public String getRefundToGiftCard() {
		return mRefundToGiftCard;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.mPaymentMethod = paymentMethod;
	}

	public String getPaymentMethod() {
		return mPaymentMethod;
	}
	
}
