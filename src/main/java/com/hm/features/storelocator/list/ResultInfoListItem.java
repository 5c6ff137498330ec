/*
 * A mutable row of type RESULT_INFO_ITEM. Whoever builds the list sets each flag and the message
 * independently. Every shouldShow getter returns false until its setter is called with true.
 */
package com.hm.features.storelocator.list;

/**
 * List entry below the stores telling about the result: which of its title, message, other-sizes
 * text and buy-online text show, and the message. Nothing shows until set.
 */
public class ResultInfoListItem extends StoreLocatorListItem {

    private boolean mShowTitle;
    private boolean mShowMessage;
    private boolean mShowOtherSizesText;
    private boolean mShowBuyOnlineText;
    /**
     * Null until setMessage. Whether it shows is kept in the separate mShowMessage flag, so a
     * message can be set yet hidden.
     */
    private String mMessage;

    public ResultInfoListItem() {
        super(ItemType.RESULT_INFO_ITEM);
    }

    public boolean shouldShowTitle() {
        return mShowTitle;
    }

    public void setShowTitle(boolean showTitle) {
        mShowTitle = showTitle;
    }

    public boolean shouldShowMessage() {
        return mShowMessage;
    }

    public void setShowMessage(boolean showMessage) {
        mShowMessage = showMessage;
    }

    public boolean shouldShowOtherSizesText() {
        return mShowOtherSizesText;
    }

    public void setShowOtherSizesText(boolean showOtherSizesText) {
        mShowOtherSizesText = showOtherSizesText;
    }

    public boolean shouldShowBuyOnlineText() {
        return mShowBuyOnlineText;
    }

    public void setShowBuyOnlineText(boolean showBuyOnlineText) {
        mShowBuyOnlineText = showBuyOnlineText;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
