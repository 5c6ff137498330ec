/*
 * Collects the totals for a set of pending deliveries, along with the deliveries themselves, the
 * contact phone, the notification flag and the pickup and delivery locations. Each money amount is
 * kept as a String exactly as set and returned unchanged, so no arithmetic or formatting happens
 * here. The item count and the tax flag are the only typed totals. The delivery list and the two
 * location objects are created with the instance and have no setters, so callers fill them in
 * place: deliveries through addPendingDelivery and the locations through the objects the getters
 * return.
 */
package com.hm.features.myhm.pendingorders.data;

import java.util.ArrayList;

public class PendingDeliveriesSummary{

    private String mTotalCost;

    private int mTotalNumberOfItems;
    
    private String mTotalAccountCost;
    
    private String mTotalCashOnDeliveryCost;
    
    private String mTotalCreditCardCost;
    
    private String mTotalGiftcardCost;
    
    private String mTotalInvoiceCost;
    
    private String mTotalInvoiceInPackageCost;
    
    private String mTotalEstimatedTax;
    
    private boolean mIsTaxApplicable;
    
    private String mCellPhone;
    
    /**
     * Created eagerly and never replaced, so getPickupLocation never returns null and every caller
     * edits the same instance.
     */
    private PickupLocation mPickupLocation = new PickupLocation();
    
    private DeliveryLocation mDeliveryLocation = new DeliveryLocation();

    /**
     * Stays false until setNotificationPermitted is called, since no constructor assigns it.
     */
    private boolean mNotificationsPermitted;

	/**
	 * Starts empty; addPendingDelivery appends in call order and keeps duplicates.
	 */
	private ArrayList<PendingDelivery> mPendingDeliveries = new ArrayList<PendingDelivery>();

    public void addPendingDelivery(final PendingDelivery pendingDelivery) {
        mPendingDeliveries.add(pendingDelivery);
    }

    public void setNotificationPermitted(final boolean notificationPermitted) {
        mNotificationsPermitted = notificationPermitted;
    }

	public boolean areNotificationsPermitted() {
		return mNotificationsPermitted;
	}

	/**
	 * Returns the list itself rather than a copy, so additions or removals made by the caller
	 * change this summary.
	 */
	public ArrayList<PendingDelivery> getPendingDeliveries() {
		return mPendingDeliveries;
	}

    public void setTotalNumberOfItems(final int totalNumberOfItems) {
        mTotalNumberOfItems = totalNumberOfItems;
    }

    public int getTotalNumberOfItems() {
        return mTotalNumberOfItems;
    }

    public void setTotalCost(final String totalCost) {
        mTotalCost = totalCost;
    }

    public String getTotalCost() {
        return mTotalCost;
    }
    
    public void setTotalCashOnDeliveryCost(final String totalCost) {
        mTotalCashOnDeliveryCost = totalCost;
    }

    public String getTotalCashOnDeliveryCost() {
        return mTotalCashOnDeliveryCost;
    }

    public void setTotalCreditCardCost(final String totalCost) {
        mTotalCreditCardCost = totalCost;
    }

    public String getTotalCreditCardCost() {
        return mTotalCreditCardCost;
    }

    public void setTotalAccountCost(final String totalCost) {
        mTotalAccountCost = totalCost;
    }

    public String getTotalAccountCost() {
        return mTotalAccountCost;
    }

    public void setTotalInvoiceInPackageCost(final String totalCost) {
        mTotalInvoiceInPackageCost = totalCost;
    }

    public String getTotalInvoiceInPackageCost() {
        return mTotalInvoiceInPackageCost;
    }

    /**
     * Despite the parameter name, this fills the invoice total, not the in-package total, which
     * has its own setter above.
     */
    public void setTotalInvoiceCost(String totalCostInPackage) {
        mTotalInvoiceCost = totalCostInPackage;
    }

    public String getTotalInvoiceCost() {
        return mTotalInvoiceCost;
    }

    public void setTotalEstimatedTax(final String totalEstimatedTax) {
        mTotalEstimatedTax = totalEstimatedTax;
    }

    public String getTotalEstimatedTax() {
        return mTotalEstimatedTax;
    }

    public void setIsTaxApplicable(final boolean isTaxApplicable) {
        mIsTaxApplicable = isTaxApplicable;
    }

    public boolean isTaxApplicable() {
        return mIsTaxApplicable;
    }

    public PickupLocation getPickupLocation() {
        return mPickupLocation;
    }

    public DeliveryLocation getDeliveryLocation() {
        return mDeliveryLocation;
    }

    public void setCellPhone(String cellPhone) {
        mCellPhone = cellPhone;
    }

    public String getCellPhone() {
        return mCellPhone;
    }

    public String getTotalGiftcardCost() {
        return mTotalGiftcardCost;
    }

    public void setTotalGiftcardCost(final String totalGiftcardCost) {
        mTotalGiftcardCost = totalGiftcardCost;
    }
    
}
