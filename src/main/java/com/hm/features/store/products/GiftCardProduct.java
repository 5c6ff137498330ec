/*
 * Product subtype that also carries a web URL and can be created only through its Builder or from
 * a Parcel. The private constructor copies each builder value onto the Product fields, and the
 * Parcel support writes and reads the web URL after the Product fields.
 */
package com.hm.features.store.products;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftCardProduct extends Product implements Parcelable {
    private String mWebUrl;

    /**
     * Builder fields that were never set keep Java defaults: null strings, false for onSale and 0
     * for availability.
     */
    private GiftCardProduct(Builder builder) {
        setProductCode(builder.mProductCode);
        setName(builder.mName);
        setThumbnailUrl(builder.mThumbnailUrl);
        mImageType = builder.mImageType;
        setPrice(builder.mPrice);
        setOldPrice(builder.mOldPrice);
        setOnSale(builder.mOnSale);
        setAvailability(builder.mAvailability);
        setWebUrl(builder.mWebUrl);
        setESalesTicketId(builder.mEsalesTicketId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    private void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mWebUrl);
    }

    protected GiftCardProduct(final Parcel in) {
        super(in);
        mWebUrl = in.readString();
    }

    /**
     * Used by Android's Parcelable machinery to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<GiftCardProduct> CREATOR = new Parcelable.Creator<GiftCardProduct>() {
        public GiftCardProduct createFromParcel(final Parcel in) {
            return new GiftCardProduct(in);
        }

        public GiftCardProduct[] newArray(final int size) {
            return new GiftCardProduct[size];
        }
    };

    /**
     * Each setter stores one value and returns the same builder so calls can chain. build passes
     * the builder to the private constructor, so calling it twice yields two separate instances
     * with the same values.
     */
    public static final class Builder {
        private String mProductCode;
        private String mName;
        private String mThumbnailUrl;
        private String mImageType;
        private String mPrice;
        private String mOldPrice;
        private boolean mOnSale;
        private int mAvailability;
        private String mEsalesTicketId;
        private String mWebUrl;

        private Builder() {
        }

        public Builder productCode(String productCode) {
            mProductCode = productCode;
            return this;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder thumbnailUrl(String thumbnailUrl) {
            mThumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder imageType(String imageType) {
            mImageType = imageType;
            return this;
        }

        public Builder price(String price) {
            mPrice = price;
            return this;
        }

        public Builder oldPrice(String oldPrice) {
            mOldPrice = oldPrice;
            return this;
        }

        public Builder onSale(boolean onSale) {
            mOnSale = onSale;
            return this;
        }

        public Builder availability(int availability) {
            mAvailability = availability;
            return this;
        }

        public Builder webUrl(String webUrl) {
            mWebUrl = webUrl;
            return this;
        }

        public Builder eSalesTicketId(String esalesTicketId) {
            mEsalesTicketId = esalesTicketId;
            return this;
        }

        public GiftCardProduct build() {
            return new GiftCardProduct(this);
        }
    }
}
