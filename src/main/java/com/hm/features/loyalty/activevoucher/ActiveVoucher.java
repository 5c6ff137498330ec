/*
 * Holds one activated loyalty offer, the time it was activated and a backend flag, and works out
 * how long the voucher stays valid. Remaining time is the expiration window from ActiveVoucherUtil
 * minus the time elapsed since activation. Both are measured on the SystemClock.elapsedRealtime
 * clock, so the activated time must come from that same clock. Instances cross component
 * boundaries as a Parcel, and writeToParcel and the private Parcel constructor must keep the same
 * field order.
 */
package com.hm.features.loyalty.activevoucher;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.hm.features.loyalty.offer.LoyaltyOfferItem;

public class ActiveVoucher implements Parcelable {

	private LoyaltyOfferItem mLoyaltyOfferItem;
	/**
	 * Milliseconds on SystemClock.elapsedRealtime; stays 0 unless set.
	 */
	private long mActivatedTime;
	private boolean mActivatedInBackend;

	public ActiveVoucher() {
		super();
	}

	public LoyaltyOfferItem getLoyaltyOfferItem() {
		return mLoyaltyOfferItem;
	}

	public void setLoyaltyOfferItem(LoyaltyOfferItem loyaltyOfferItem) {
		mLoyaltyOfferItem = loyaltyOfferItem;
	}

	public long getActivatedTime() {
		return mActivatedTime;
	}

	public void setActivatedTime(long activatedTime) {
		mActivatedTime = activatedTime;
	}

	public boolean isActivatedInBackend() {
		return mActivatedInBackend;
	}

	void setActivatedInBackend(boolean activatedInBackend) {
		mActivatedInBackend = activatedInBackend;
	}
	
	public boolean hasExpired(Context context) {
		LoyaltyOfferItem offerItem = getLoyaltyOfferItem();
		// A missing offer item counts as expired. Exactly zero remaining still counts as live.
		return offerItem == null || getRemainingTimeMillis(context) < 0; 
	}
	
	public long getRemainingTimeMillis(Context context) {
		// Example: a window of 1800000 ms, activation at 10000 and now at 70000 gives timePassed
		// 60000 and a remaining time of 1740000. With an activated time of 0, timePassed is the
		// whole uptime.
		long timePassed = SystemClock.elapsedRealtime() - getActivatedTime();
		return ActiveVoucherUtil.getVoucherExpirationTimeMillis(context) - timePassed; 
	}

	/**
	 * Methods and constants required by Parcelable.
	 * 
	 * @see Parcelable
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order is long, parcelable, int, and it must match the reads in the Parcel
		// constructor.
		out.writeLong(mActivatedTime);
		out.writeParcelable(mLoyaltyOfferItem, flags);
		out.writeInt(mActivatedInBackend ? 1 : 0);
	}

	public static final Parcelable.Creator<ActiveVoucher> CREATOR = new Parcelable.Creator<ActiveVoucher>() {

		@Override
		public ActiveVoucher createFromParcel(Parcel in) {
			return new ActiveVoucher(in);
		}

		@Override
		public ActiveVoucher[] newArray(int size) {
			return new ActiveVoucher[size];
		}
	};

	private ActiveVoucher(Parcel in) {
		mActivatedTime = in.readLong();
		mLoyaltyOfferItem = in.readParcelable(LoyaltyOfferItem.class.getClassLoader());
		mActivatedInBackend = in.readInt() == 1;
	}
}
