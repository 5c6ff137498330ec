/*
 * Serializable holder for one line of an order: name, quantity, prices, sale flag, order date,
 * size, colour, article number and image URL, each with a getter and setter. getView inflates a
 * fresh row view showing "quantity x name" and the total price, coloured red when the line is on
 * sale. It has to be Serializable because DeliveryPackage, which holds these rows, is put in a
 * Bundle as a Serializable.
 */
package com.hm.features.myhm.orderhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hm.R;

import java.io.Serializable;

public class OrderRow implements Serializable {

    /**
     * A fixed serialVersionUID is used for the compatibility check on deserialization instead of
     * one computed from the class, so field changes do not alter it.
     */
    private static final long serialVersionUID = 8780522277584789255L;

    private String mName;
    /**
     * Quantity and prices are strings that are displayed as given; no arithmetic is done on them
     * here.
     */
    private String mQuantity;
    private String mItemPrice;
    private String mTotalPrice;
    private boolean mOnSale;
    private String mOldPrice;
    private String mOrderDate;
    private String mSizeName;
    private String mColorName;
    private String mActivityArticleNumber;
    private String mImageUrl;

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getQuantity() {
        return this.mQuantity;
    }

    public void setQuantity(String quantity) {
        this.mQuantity = quantity;
    }

    public void setItemPrice(String itemPrice) {
        this.mItemPrice = itemPrice;
    }

    public String getItemPrice() {
        return this.mItemPrice;

    }

    public String getTotalPrice() {
        return this.mTotalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.mTotalPrice = totalPrice;
    }

    public boolean isOnSale() {
        return this.mOnSale;
    }

    public void setOnSale(boolean onSale) {
        this.mOnSale = onSale;
    }

    public String getOldPrice() {
        return this.mOldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.mOldPrice = oldPrice;
    }

    public String getColorName() {
        return this.mColorName;
    }

    public void setColorName(String colorName) {
        this.mColorName = colorName;
    }

    public String getSizeName() {
        return this.mSizeName;
    }

    public void setSizeName(String sizeName) {
        this.mSizeName = sizeName;
    }

    public String getActivityArticleNumber() {
        return this.mActivityArticleNumber;
    }

    public void setActivityArticleNumber(String activityArticleNumber) {
        this.mActivityArticleNumber = activityArticleNumber;
    }

    public String getOrderDate() {
        return this.mOrderDate;
    }

    public void setOrderDate(String orderDate) {
        this.mOrderDate = orderDate;
    }

    public String getImageUrl() {
        return this.mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    /**
     * Each call inflates a new view with no parent, so every binding of an OrderHistoryItem gets
     * its own row views; quantity 2 and name "Shirt" show as "2 x Shirt".
     */
    public View getView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_shopping_order_row, null);
        TextView textViewQtyNName =
                (TextView) view.findViewById(R.id.my_shopping_order_row_textview_qty_and_name);
        textViewQtyNName.setText(mQuantity + " x " + mName);
        TextView textViewPrice =
                (TextView) view.findViewById(R.id.my_shopping_order_row_textview_price);
        // Sale rows use the red text colour and others the dark one; only the total price is
        // shown, not the item or old price.
        if (mOnSale) {
            textViewPrice.setTextColor(context.getResources().getColor(R.color.text_red_normal));
        } else {
            textViewPrice.setTextColor(context.getResources().getColor(R.color.text_dark_normal));

        }
        textViewPrice.setText(mTotalPrice);
        return view;
    }
}
