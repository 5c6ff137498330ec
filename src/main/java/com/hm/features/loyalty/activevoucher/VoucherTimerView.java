/*
 * Shows an mm:ss countdown for an ActiveVoucher by posting a runnable on a Handler that rereads
 * the remaining time every 200 ms. Once under the running-out threshold it turns the text red and
 * notifies the listener. The loop stops rescheduling once the voucher is absent or expired.
 * startActiveVoucherTimer removes pending callbacks before posting, so repeated starts keep one
 * loop. While the voucher is live, only stopActiveVoucherTimer ends it.
 */
package com.hm.features.loyalty.activevoucher;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;

public class VoucherTimerView extends RelativeLayout {

	private static final long VOUCHER_TIME_RUNNING_OUT_MINUTES = 1;
	/**
	 * Below 5000 ms remaining, the text turns red and the listener is notified.
	 */
	private static final long VOUCHER_TIME_RUNNING_OUT_MILLIS = 5000;

	public interface TimerEventListener {
		void onTimeRunningOut();
	}

	private TimerEventListener mTimerEventListener;
	private ActiveVoucher mActiveVoucher;
	private TextView mActiveVoucherTimerView;

	/**
	 * Handler for scheduling the timer task.
	 */
	private final Handler mHandler = new Handler();

	public VoucherTimerView(Context context) {
		super(context);
	}

	public VoucherTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mActiveVoucherTimerView = (TextView) findViewById(R.id.loyalty_active_voucher_timer);
	}

	public void setActiveVoucher(ActiveVoucher activeVoucher) {
		mActiveVoucher = activeVoucher;
	}

	public void startActiveVoucherTimer() {
		// Clearing first prevents two interleaved update loops when start is called twice.
		mHandler.removeCallbacks(mUpdateActiveVoucherTimerTask);
		// The first tick comes after 100 ms, and later ticks reschedule themselves.
		mHandler.postDelayed(mUpdateActiveVoucherTimerTask, 100);
	}

	public void stopActiveVoucherTimer() {
		mHandler.removeCallbacks(mUpdateActiveVoucherTimerTask);
	}

	private void setTimeRemainingMillis(long millisUntilFinished) {
		mActiveVoucherTimerView.setText(formatTimerText(millisUntilFinished));

		// This fires on every tick below the threshold, including the final 00:00 call. The text
		// color is not set back anywhere in this class.
		if (millisUntilFinished < VOUCHER_TIME_RUNNING_OUT_MILLIS) {
			if (mTimerEventListener != null) {
				mTimerEventListener.onTimeRunningOut();
			}

			mActiveVoucherTimerView.setTextColor(getResources().getColor(R.color.text_red_normal));
		}
	}

	private String formatTimerText(long timeRemainingMillis) {
		// Example: 65400 ms gives 65 s, which is minutes 1 and seconds 5, shown as "01:05".
		// Minutes above 99 print three digits.
		int seconds = (int) (timeRemainingMillis / 1000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return "" + (minutes < 10 ? "0" : "") + minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}

	private class UpdateActiveVoucherRunnable implements Runnable {
		@Override
		public void run() {
			// Returning here skips the postDelayed below, which ends the loop until start is
			// called again.
			if (mActiveVoucher == null || mActiveVoucher.hasExpired(getContext())) {
				// Set timer to 00:00
				setTimeRemainingMillis(0);
				return;
			} else {
				setTimeRemainingMillis(mActiveVoucher.getRemainingTimeMillis(getContext()));
			}

			// Rescheduling the same runnable keeps one instance in flight, so removeCallbacks can
			// cancel it.
			mHandler.postDelayed(this, 200); // Update once every 200 ms
		}
	}

	/**
	 * A single fixed instance is needed because removeCallbacks matches by reference.
	 */
	private final Runnable mUpdateActiveVoucherTimerTask = new UpdateActiveVoucherRunnable();

	public void setTimerEventListener(TimerEventListener timerEventListener) {
		mTimerEventListener = timerEventListener;
	}
}
