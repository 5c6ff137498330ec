package com.hm.features.myhm.pendingorders.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.hm.text.Texts;

import java.util.ArrayList;

public class PendingDelivery implements Parcelable{

    private int mNumberItems;

    private String mShippingDate;

    private String mPaymentMethod;

    private String mCardBrand;

    private String mCardNo;

    private String mShippingMethod;

    private String mProductCost;

    private String mProductCostAfterDiscount;

    private String mDiscount;

    private String mShippingCost;

    private String mEstimatedTax;

    private boolean mIsTaxApplicable;

    private String mTotalCost;

    private String mDeliveryKey;

    private boolean mShippedNext;

    private ArrayList<PendingOrder> mPendingOrders;

    private int mNumGiftcards;

    private boolean mGiftcardCoversAll;

    /**
     * The order list is created here so addPendingOrder works right away; the shipped-next flag is
     * fixed at construction and has no setter.
     */
    public PendingDelivery(final boolean isShippedNext) {
        mShippedNext = isShippedNext;
        mPendingOrders = new ArrayList<PendingOrder>();

    }
    
    public void setShippingDate(final String dateRef) {
        mShippingDate = dateRef;
    }

    public String getShippingDate() {
        return mShippingDate;
    }

    public void setNumberOfItems(final int itemsCount) {
        mNumberItems = itemsCount;
    }

    public int getNumberOfItems() {
        return mNumberItems;
    }

    public void setPaymentMethod(final String paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public void setCardNumber(String mCardNumber) {
        mCardNo = mCardNumber;
    }
    
    public void setCardType(String mCardType) {
        mCardBrand = mCardType;
    }
    
    public int getNumGiftCards(){
        return mNumGiftcards;
    }

    /**
     * Starts from the card-joined text, then applies gift cards. If a gift card covers everything,
     * the label replaces the whole text; otherwise any positive gift-card count appends ", " and
     * the label. Example: method "Card", brand "Brand", number "9876" and two gift cards not
     * covering all give "Card Brand 9876, " followed by the label.
     */
    public String getPaymentMethod(final Context context) {
        String paymentMethod = getPaymentMethodWithoutGiftcard();
        if (mGiftcardCoversAll) {
            paymentMethod = Texts.get(context, "giftcard.order.label");
        } else if (getNumGiftCards() > 0) {
            paymentMethod = paymentMethod + ", " + Texts.get(context, "giftcard.order.label");
        }
        return paymentMethod;
    }
    
    /**
     * Returns the text under the gift-card info key when at least one gift card is set, and null
     * otherwise, so callers must handle null.
     */
    public String getRefundGC(final Context context){
        if(getNumGiftCards()>0)
            return Texts.get(context, "giftcard.order.infomessage");
        return null;
    }
    
    /**
     * Card details are added only when both brand and number are set; with either missing, the
     * bare method is returned, which may itself be null.
     */
    private String getPaymentMethodWithoutGiftcard(){
        String paymentMethod = mPaymentMethod;
        if (mCardBrand != null && mCardNo != null) {
            paymentMethod = mPaymentMethod + " " + mCardBrand + " " + mCardNo;
        }
        return paymentMethod;
    }

    public void setShippingMethod(final String shippingMethod) {
        mShippingMethod = shippingMethod;
    }

    public String getShippingMethod() {
        return mShippingMethod;
    }

    public void setDeliveryKey(final String deliveryKey) {
        mDeliveryKey = deliveryKey;
    }

    public String getDeliveryKey() {
        return mDeliveryKey;
    }

    public void setProductCost(final String productCostRef) {
        mProductCost = productCostRef;
    }

    public String getProductCost() {
        return mProductCost;
    }

    public void setProductCostAfterDiscount(final String productCostAfterDiscountRef) {
        mProductCostAfterDiscount = productCostAfterDiscountRef;
    }

    public String getProductCostAfterDiscount() {
        return mProductCostAfterDiscount;
    }

    public void setDiscount(final String discountRef) {
        mDiscount = discountRef;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public void setShippingCost(final String shippingCostRef) {
        mShippingCost = shippingCostRef;
    }

    public String getShippingCost() {
        return mShippingCost;
    }

    public void setEstimatedTax(final String estimatedTaxRef) {
        mEstimatedTax = estimatedTaxRef;
    }

    public String getEstimatedTax() {
        return mEstimatedTax;
    }

    public void setIsTaxApplicable(final boolean isTaxApplicable) {
        mIsTaxApplicable = isTaxApplicable;
    }

    public boolean isTaxApplicable() {
        return mIsTaxApplicable;
    }

    public void setTotalCost(final String totalCostRef) {
        mTotalCost = totalCostRef;
    }

    public String getTotalCost() {
        return mTotalCost;
    }

    public boolean isShippedNext() {
        return mShippedNext;
    }

    public void addPendingOrder(final PendingOrder pendingOrder) {
        mPendingOrders.add(pendingOrder);
    }

    public ArrayList<PendingOrder> getPendingOrders() {
        return mPendingOrders;
    }
    /**
     * Compares the two cost strings as text, so "10.00" and "10" count as discounted; a null in
     * either gives false.
     */
    public boolean isDiscounted(){
    	boolean isDiscounted = mProductCost != null && mProductCostAfterDiscount != null && (!mProductCost.equals(mProductCostAfterDiscount)); 
    	return isDiscounted;
    }
    
    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flag) {
        parcel.writeString(mShippingDate);
        parcel.writeInt(mNumberItems);
        parcel.writeString(mPaymentMethod);
        parcel.writeString(mCardBrand);
        parcel.writeString(mCardNo);
        parcel.writeString(mShippingMethod);
        parcel.writeString(mProductCost);
        parcel.writeString(mProductCostAfterDiscount);
        parcel.writeString(mDiscount);
        parcel.writeString(mShippingCost);
        parcel.writeString(mEstimatedTax);
        parcel.writeInt(mIsTaxApplicable ? 1 : 0);
        parcel.writeString(mTotalCost);
        // The flag goes out as the text "true" or "false" and is read back with
        // Boolean.parseBoolean; the tax flag above uses 1 or 0 instead.
        parcel.writeString(String.valueOf(mShippedNext));
        parcel.writeString(mDeliveryKey);
        // The count is written first so the reader knows how many nested orders follow; each order
        // then writes its own fields in place.
        parcel.writeInt(mPendingOrders.size());
        for (PendingOrder o : mPendingOrders) {
            o.writeToParcel(parcel, flag);
        }
        parcel.writeInt(mNumGiftcards);
        parcel.writeString(String.valueOf(mGiftcardCoversAll));
    }

    private PendingDelivery(final Parcel parcel) {
        mShippingDate = parcel.readString();
        mNumberItems = parcel.readInt();
        mPaymentMethod = parcel.readString();
        mCardBrand = parcel.readString();
        mCardNo = parcel.readString();
        mShippingMethod = parcel.readString();
        mProductCost = parcel.readString();
        mProductCostAfterDiscount = parcel.readString();
        mDiscount = parcel.readString();
        mShippingCost = parcel.readString();
        mEstimatedTax = parcel.readString();
        mIsTaxApplicable = parcel.readInt() == 1; 
        mTotalCost = parcel.readString();
        mShippedNext = Boolean.parseBoolean(parcel.readString());
        mDeliveryKey = parcel.readString();
        // Reads in the same order writeToParcel wrote; a change to either side must be mirrored in
        // the other, or later fields are read from the wrong position.
        int pendingOrdersSize = parcel.readInt();
        mPendingOrders = new ArrayList<PendingOrder>();
        for (int i = 0; i < pendingOrdersSize; i++) {
            // Uses PendingOrder's creator directly so each order consumes exactly the values its
            // own writeToParcel produced.
            final PendingOrder pendingOrder = PendingOrder.CREATOR.createFromParcel(parcel);
            mPendingOrders.add(pendingOrder);
        }
        mNumGiftcards = parcel.readInt();
        mGiftcardCoversAll = Boolean.parseBoolean(parcel.readString());
    }

    /**
     * Erzeugieren einer Parcelable-Klarsse
     */
    public static final Parcelable.Creator<PendingDelivery> CREATOR = new Parcelable.Creator<PendingDelivery>() {
        @Override
        public PendingDelivery createFromParcel(final Parcel parcel) {
            return new PendingDelivery(parcel);
        }

        @Override
        public PendingDelivery[] newArray(final int size) {
            return new PendingDelivery[size];
        }
    };

    public boolean isGiftcardCoversAll() {
        return mGiftcardCoversAll;
    }

    public void setNumGiftcards(int numGiftcards) {
        this.mNumGiftcards = numGiftcards;
    }

    public void setGiftcardCoversAll(boolean coversAll) {
        this.mGiftcardCoversAll = coversAll;
    }
}
