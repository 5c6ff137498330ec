/*
 * Shared one-second tick source for countdown displays, plus static helpers that turn an expiry
 * timestamp into an HH:MM:SS string. Observers register on the single instance. The first
 * registration posts a runnable that notifies every observer and reposts itself every
 * TIMER_INTERVAL milliseconds, and removing the last observer cancels it. The static helpers parse
 * the expiry with EXPIRY_DATE_TIME_FORMAT and compare it with the current time through TimeUtils.
 */
package com.hm.cms.util;

import android.os.Handler;

import com.hm.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CmsCountDownTimer {

    private static final int TIMER_INTERVAL = 1000;

    private List<CmsCountDownTimer.CountDownTimerObserver> mObservers;

    private Runnable mTimerRunnable;

    private Handler mTimerHandler;

    private static final String EXPIRY_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Built when the class loads, so the no-argument Handler binds to the Looper of the thread
     * that loads the class, and every tick runs on that thread.
     */
    private static CmsCountDownTimer sInstance = new CmsCountDownTimer();

    private CmsCountDownTimer() {
        mObservers = new ArrayList<>();
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                CmsCountDownTimer.this.notifyObservers();
                CmsCountDownTimer.this.mTimerHandler.postDelayed(this, TIMER_INTERVAL);
            }
        };

        mTimerHandler = new Handler();
    }

    public static CmsCountDownTimer getInstance() {
        return sInstance;
    }

    public void registerObserver(CmsCountDownTimer.CountDownTimerObserver observer) {
        // Checked before adding, so only the change from zero observers to one starts the timer. A
        // duplicate register leaves the list unchanged.
        if (mObservers.isEmpty()) {
            startTimer();
        }

        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(CmsCountDownTimer.CountDownTimerObserver observer) {
        mObservers.remove(observer);
        if (mObservers.isEmpty()) {
            stopTimer();
        }
    }

    /**
     * Create a time remaining string in the format HH:MM:SS from today's date to the one passed as
     * an argument.
     *
     * @param expiryDateTimeString
     *            Date as a string in the EXPIRY_DATE_TIME_FORMAT
     * @return String representation of the time left. An empty string if the date is not in the future.
     */
    public static String createTimeRemainingString(String expiryDateTimeString) {
        long timeRemaining =
            TimeUtils.getTimeRemaining(TimeUtils.stringToDate(expiryDateTimeString,
                EXPIRY_DATE_TIME_FORMAT));

        if (timeRemaining > 0) {
            long secondsRemaining = timeRemaining / 1000;
            long minutesRemaining = secondsRemaining / 60;
            long hoursRemaining = minutesRemaining / 60;

            // Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, and the modulo steps reduce
            // these to 5 s and 2 min, giving "01:02:05". Hours are never wrapped, so 100 hours
            // print as "100".
            secondsRemaining = (minutesRemaining > 0) ? (secondsRemaining % 60) : secondsRemaining;
            minutesRemaining = (hoursRemaining > 0) ? (minutesRemaining % 60) : minutesRemaining;

            return formatNumber(hoursRemaining) + ":" + formatNumber(minutesRemaining) + ":"
                + formatNumber(secondsRemaining);
        }

        return "";
    }

    public static boolean isInTheFuture(String expiryDateTimeString) {
        return TimeUtils.getTimeRemaining(TimeUtils.stringToDate(expiryDateTimeString, EXPIRY_DATE_TIME_FORMAT)) > 0;
    }

    private void startTimer() {
        mTimerHandler.post(mTimerRunnable);
    }

    private void stopTimer() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

    private static String formatNumber(long number) {
        // Pads single digits to two characters; larger values print unchanged.
        if (number < 10) {
            return "0" + number;
        }

        return "" + number;
    }

    private void notifyObservers() {
        for (CmsCountDownTimer.CountDownTimerObserver observer : mObservers) {
            observer.onTimerTick();
        }
    }

    public interface CountDownTimerObserver {
        void onTimerTick();
    }
}
