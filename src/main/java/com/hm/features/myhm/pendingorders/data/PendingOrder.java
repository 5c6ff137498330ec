package com.hm.features.myhm.pendingorders.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.hm.features.store.products.Product;

public class PendingOrder implements Parcelable{

    private String mActivityArticleNumber;

    private int mQuantity;

    /**
     * Kept separately from the current quantity; this class sets and returns it without checking
     * that mQuantity stays within it.
     */
    private int mMaxQuantity;

    private String mOrderDate;

    private String mShippingDate;

    private String mTotalPrice;

    private boolean mOnSale;

    private String mColorName;

    private String mSizeName;

    private Product mProduct;

    private String mRowId;
    
    /**
     * default constructor
     */
    public PendingOrder() {
    }
    
    public void setActivityArticleNumber(final String productNumber) {
        mActivityArticleNumber = productNumber;
    }

    public String getActivityArticleNumber() {
        return mActivityArticleNumber;
    }

    public void setQuantity(final int quantity) {
        mQuantity = quantity;
    }

    public int getQuantity() {
        return mQuantity;
    }
    
    public void setMaxQuantity(final int maxQuantity){
        mMaxQuantity = maxQuantity;
    }
    
    public int getMaxQuantity(){
        return mMaxQuantity;
    }

    public void setOrderDate(final String orderDate) {
        mOrderDate = orderDate;
    }

    public String getOrderDate() {
        return mOrderDate;
    }

    public void setShippingDate(final String dateRef) {
        mShippingDate = dateRef;
    }

    public String getShippingDate() {
        return mShippingDate;
    }

    public void setTotalPrice(final String totalPrice) {
        mTotalPrice = totalPrice;
    }

    public String getTotalPrice() {
        return mTotalPrice;
    }

    public void setOnSale(final boolean onSale) {
        mOnSale = onSale;
    }

    public boolean isOnSale() {
        return mOnSale;
    }

    public void setColorName(final String colorName) {
        mColorName = colorName;
    }

    public String getColorName() {
        return mColorName;
    }

    public void setSizeName(final String sizeName) {
        mSizeName = sizeName;
    }

    public String getSizeName() {
        return mSizeName;
    }
    
    public void setRowId(final String rowId ){
        mRowId = rowId;
    }
    
    public String getRowId(){
        return mRowId;
    }
    
    public void setProduct(Product product){
        mProduct = product;
    }
    
    public Product getProduct(){
        return mProduct;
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
        // A product must be set before parcelling, since its fields are written first and the
        // reader expects them at the start of the record.
        mProduct.writeToParcel(parcel, flag);
        parcel.writeString(mActivityArticleNumber);
        parcel.writeInt(mQuantity);
        parcel.writeInt(mMaxQuantity);
        parcel.writeString(mOrderDate);
        parcel.writeString(mShippingDate);
        parcel.writeString(mColorName);
        parcel.writeString(mSizeName);
        // Stored as 1 or 0; the reader treats any non-zero value as true.
        parcel.writeInt(mOnSale ? 1 : 0);
        parcel.writeString(mTotalPrice);
        parcel.writeString(mRowId);
    }

    /**
     * Fields are read in the exact order writeToParcel wrote them; if one side changes, the other
     * must change too, or every later value shifts.
     */
    private PendingOrder(final Parcel parcel) {
        mProduct = Product.CREATOR.createFromParcel(parcel);
        mActivityArticleNumber = parcel.readString();
        mQuantity = parcel.readInt();
        mMaxQuantity = parcel.readInt();
        mOrderDate = parcel.readString();
        mShippingDate = parcel.readString();
        mColorName = parcel.readString();
        mSizeName = parcel.readString();
        mOnSale = parcel.readInt() != 0;
        mTotalPrice = parcel.readString();
        mRowId = parcel.readString();
    }

    /**
     * Erzeugieren einer Parcelable-Klarsse
     */
    public static final Parcelable.Creator<PendingOrder> CREATOR = new Parcelable.Creator<PendingOrder>() {
        @Override
        public PendingOrder createFromParcel(final Parcel parcel) {
            // Also called by PendingDelivery's Parcel constructor to read each nested order in
            // turn.
            return new PendingOrder(parcel);
        }

        @Override
        public PendingOrder[] newArray(final int size) {
            return new PendingOrder[size];
        }
    };
    
}
