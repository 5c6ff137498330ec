package com.hm.cms.component.usp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A usp message with its icon text and a link taken from the message's href attribute at
 * construction.
 */
public class UspMessageModel {
    /**
     * The leading group is greedy: with two href attributes the value of the last one is
     * captured.
     */
    private static final Pattern HREF_SEARCH_PATTERN = Pattern.compile(".*href=\"([^\"]*)\".*");
    private String mIconText;
    private String mMessage;
    private String mLink;

    public UspMessageModel(String iconText, String message) {
        mIconText = iconText;
        mMessage = message;
        // The link is derived once here; message is not changeable afterwards, so link stays
        // consistent. A null message throws in the matcher.
        mLink = extractHref(message);
    }

    public String getMessage() {
        return mMessage;
    }

    public String getIconText() {
        return mIconText;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Extracts the value of an href="value" attribute from the message. The pattern is greedy, so it
     * is only meant for messages with a single anchor element.
     *
     * @param message message to extract href from
     * @return href value or null if it does not exist
     */
    private String extractHref(String message) {
        Matcher matcher = HREF_SEARCH_PATTERN.matcher(message);

        // The pattern always has one group, so the count check is always true once matches
        // succeeds.
        if (matcher.matches() && matcher.groupCount() > 0) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UspMessageModel that = (UspMessageModel) o;

        // Equality covers all three fields, though link follows from message.
        if (mIconText != null ? !mIconText.equals(that.mIconText) : that.mIconText != null)
            return false;
        if (mMessage != null ? !mMessage.equals(that.mMessage) : that.mMessage != null)
            return false;
        return mLink != null ? mLink.equals(that.mLink) : that.mLink == null;
    }

    @Override
    public int hashCode() {
        int result = mIconText != null ? mIconText.hashCode() : 0;
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
        return result;
    }
}
