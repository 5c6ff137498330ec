/*
 * Holds an error code and its message, and decides how each is reported. Codes of 2000 or above
 * count as presentable, so the stored message goes straight to the user. Lower codes, such as
 * NOT_LOGGED_IN (1004) or the negative GENERIC_ERROR, are shown as a localized generic text
 * instead. A static table maps codes to short metrics labels, and any code missing from it gets
 * the generic label.
 */
package com.hm.app;

import android.content.Context;

import com.hm.text.Texts;

import java.util.HashMap;
import java.util.Map;

public class HMError {
    public static final int NOT_LOGGED_IN = 1004;
    public static final int NOT_A_MEMBER = 1006;

    public static final int ONLINE_STORE_CLOSED = 2003;
    public static final int ONLINE_STORE_PARTIALLY_CLOSED = 2004;
    public static final int BALANCE_ACCOUNT_DATA_MISSING = 2005;
    public static final int PRODUCT_NOT_AVAILABLE = 2007;
    public static final int PAYMENT_COULD_NOT_GET_CARD_DETAILS = 2010;

    public static final int SCAN_PRODUCT_UNKNOWN = 2013;
    public static final int SCAN_CODE_NOT_RECOGNIZED = 2014;
    public static final int SCAN_PRODUCT_NOT_ONLINE = 2015;

    public static final int MAX_AMOUNT_FAVORITES_REACHED = 4333;

    public static final int GENERATED_ERROR = 5000;
    private static final int MAX_ORDER_QUANTITY = 2000;
    public static final int GENERIC_ERROR = -4711;

    /**
     * Threshold used by isUserPresentable. For example, ONLINE_STORE_CLOSED (2003) passes, while
     * NOT_A_MEMBER (1006) and GENERIC_ERROR (-4711) do not.
     */
    private final static int FIRST_USER_PRESENTABLE_ERROR_CODE = 2000;

    private final int mCode;
    private final String mMessage;

    /**
     * Filled once by the static initializer below and only read afterwards.
     * MAX_AMOUNT_FAVORITES_REACHED (4333) has no entry here, so it reports the generic label.
     */
    private final static Map<Integer, String> sMetricsMessages = new HashMap<Integer, String>();

    static {
        sMetricsMessages.put(NOT_LOGGED_IN, "not logged in");
        sMetricsMessages.put(NOT_A_MEMBER, "not a member");
        sMetricsMessages.put(ONLINE_STORE_CLOSED, "online store closed");
        sMetricsMessages.put(ONLINE_STORE_PARTIALLY_CLOSED, "online store partially closed");
        sMetricsMessages.put(BALANCE_ACCOUNT_DATA_MISSING, "balance account data missing");
        sMetricsMessages.put(PRODUCT_NOT_AVAILABLE, "product not available");

        sMetricsMessages.put(SCAN_PRODUCT_UNKNOWN, "scan product unknown");
        sMetricsMessages.put(SCAN_CODE_NOT_RECOGNIZED, "scan code not recognized");
        sMetricsMessages.put(SCAN_PRODUCT_NOT_ONLINE, "scan product not online");

        sMetricsMessages.put(PAYMENT_COULD_NOT_GET_CARD_DETAILS, "payment could not get card details");
        sMetricsMessages.put(GENERATED_ERROR, "generated error");
        sMetricsMessages.put(MAX_ORDER_QUANTITY, "max order quantity");
        sMetricsMessages.put(GENERIC_ERROR, "generic error");
    }

    public HMError(final int code, final String message) {
        mCode = code;
        mMessage = message;
    }

    public boolean isUserPresentable() {
        return mCode >= FIRST_USER_PRESENTABLE_ERROR_CODE;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMetricsMessage() {
        // HashMap.get returns null for any code without an entry, and that null triggers the
        // fallback to the label stored under GENERIC_ERROR.
        String metricsMessage = sMetricsMessages.get(mCode);
        if (metricsMessage == null) {
            metricsMessage = sMetricsMessages.get(GENERIC_ERROR);
        }
        return metricsMessage;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns a message intended to be shown to the user, it will get the message from the cached
     * texts.
     *
     * @return Returns a message intended to be shown to the user, it will get the message from the
     * cached texts.
     */
    public String getUserFriendlyMessage(final Context context) {
        // Below the threshold, the message passed to the constructor is never shown. The cached
        // text for the key "general.something.wrong" is looked up for the given context instead.
        if (isUserPresentable()) {
            return getMessage();
        } else {
            return Texts.get(context, "general.something.wrong");
        }
    }

    @Override
    public String toString() {
        return "HMError{" +
                "mCode=" + mCode +
                ", mMessage='" + mMessage + '\'' +
                '}';
    }
}
