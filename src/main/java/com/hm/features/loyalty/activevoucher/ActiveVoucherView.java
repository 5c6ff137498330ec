/*
 * Shows the active voucher's title and countdown, handing all timing to a child VoucherTimerView.
 * In onFinishInflate the view registers itself as the timer's listener and switches the spinner
 * image to red when time runs out. setActiveVoucher and the start/stop methods use child
 * references found in onFinishInflate, so they need an inflated view.
 */
package com.hm.features.loyalty.activevoucher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.loyalty.offer.LoyaltyOfferItem;

/**
 * View for active loyalty voucher.
 */
public class ActiveVoucherView extends RelativeLayout implements VoucherTimerView.TimerEventListener {

	private ActiveVoucher mActiveVoucher;
	private TextView mActiveVoucherTitle;
	private VoucherTimerView mVoucherTimerView;
	private ImageView mSpinnerView;

	public ActiveVoucherView(Context context) {
		super(context);
	}

	public ActiveVoucherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mSpinnerView = (ImageView) findViewById(R.id.loyalty_active_voucher_spinner);
		mVoucherTimerView = (VoucherTimerView) findViewById(R.id.voucher_timer_view);
		// Without this registration onTimeRunningOut is never called and the spinner keeps its
		// normal image.
		mVoucherTimerView.setTimerEventListener(this);
		mActiveVoucherTitle = (TextView) findViewById(R.id.loyalty_active_voucher_title);
	}

	public void setActiveVoucher(ActiveVoucher activeVoucher) {
		mActiveVoucher = activeVoucher;
		// The voucher goes to the timer even when it is null or expired, so the timer can show
		// 00:00.
		mVoucherTimerView.setActiveVoucher(mActiveVoucher);
		// The title is only set for a live voucher, and the non-expired check guarantees offerItem
		// is non-null. Otherwise the previous title text stays.
		if (activeVoucher != null && !activeVoucher.hasExpired(getContext())) {
			// update title
			final LoyaltyOfferItem offerItem = activeVoucher.getLoyaltyOfferItem();
			mActiveVoucherTitle.setText(offerItem.getTitle());
		}
	}

	public void startActiveVoucherTimer() {
		mVoucherTimerView.startActiveVoucherTimer();
	}

	public void stopActiveVoucherTimer() {
		mVoucherTimerView.stopActiveVoucherTimer();
	}

	@Override
	public void onTimeRunningOut() {
		// This is called on every timer tick below the threshold, so the same image is set
		// repeatedly.
		mSpinnerView.setImageResource(R.drawable.loyalty_spinner01red);
	}
}
