/*
 * Holds one inbox or push notification as a serializable value: titles, texts, dates, link
 * targets, media URLs, campaign metadata and inbox flags. Instances come from four routes: the
 * id-only constructor, the long positional constructor, the Builder, and the message-id
 * constructor followed by populate, which fills text, dates and link from a network call. The
 * routes leave different defaults. Builder items start read and the others start unread, and only
 * the Builder can set the icon or the inbox visibility flag. Apart from setNotificationId and
 * populate, fields are only read after construction.
 */
package com.hm.features.notifications;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.JsonHandler;
import com.ralnevan.sdk.NotificationsUtility;

import java.io.Serializable;

public class Notification implements Serializable {

    public enum CroppingType {BOTTOM, NONE}

    /**
     * InboxViewerFragment compares mLayoutType to these names ignoring case; the stored value
     * stays a plain string and may hold anything, including null.
     */
    public enum LayoutType {TEXT, IMAGE, VIDEO}

    /**
     * Java serialization compares this value when reading; changing it makes previously serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 1202195453329748297L;
    private String mNotificationTitle;
    private String mInboxTitle;
    private String mShortText;
    private String mLongText;
    private long mDate;
    /**
     * Read as epoch milliseconds by NotificationAdapter, which formats it for the expiration
     * label.
     */
    private long mExpirationDate;
    private long mNotificationId;
    /**
     * Starts true, so id-only, message-id and positional instances built with unread=true count as
     * unread; the Builder constructor overrides it to false.
     */
    private boolean mUnread = true;
    private String mLinkLabel;
    private String mLink;
    private String mLayoutType;
    private String mButton1Label;
    private String mButton1DeepLink;
    private String mButton2Label;
    private String mButton2DeepLink;
    private String mIcon;
    private String mPictureUrl;
    private String mVideoUrl;
    private String mCategory;
    private String mMetaContent;
    private String mMetaMedium;
    private String mMetaSource;
    private String mMetaName;
    private String mMetaTerm;
    private String mMId;
    private String mDId;
    /**
     * Defaults to true and can be changed only through the Builder; the positional constructor
     * leaves it true.
     */
    private boolean mShowInInbox = true;
    private boolean mShowExpirationDate;

    /**
     * Leaves every other field at its default: null texts, zero dates, unread, and shown in the
     * inbox.
     */
    public Notification(long mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    /**
     * A rich push message known only by its message id; {@link #populate(Context)} fetches the rest.
     */
    public Notification(String messageId) {
        this.mMId = messageId;
    }

    /**
     * Fetches the rich message's subject, content, dates and link from the proximity SDK's server
     * (blocking: call it off the main thread); throws when the message can't be had.
     */
    public void populate(Context context) throws Exception {
        // The request fills the parser while handling the response, and its getters are queried
        // once execute returns.
        NotificationParser parser = new NotificationParser();
        // The message id is URI-encoded before it is appended as the mid query parameter, so
        // characters such as & or spaces cannot split the query. The parameter is joined with &
        // rather than ?, which relies on the URL from NotificationsUtility already having a query
        // part.
        HmResponse response = new HmRequest.Builder(context).get()
                .url(NotificationsUtility.getUserRNUrl(context) + "&mid=" + Uri.encode(mMId))
                .parser((JsonHandler) parser).create().execute();
        // A successful status is not enough: a response without a subject also throws. No field is
        // written before this check, so a failed populate leaves the object exactly as it was
        // constructed.
        if (!response.isSuccess() || parser.getSubject() == null) {
            throw new Exception("No rich message " + mMId + " (status " + response.getStatus() + ")");
        }
        // The rich message has a single subject and a single content, so each one fills both the
        // push variant and the inbox variant.
        mNotificationTitle = parser.getSubject();
        mInboxTitle = parser.getSubject();
        mShortText = parser.getContent();
        mLongText = parser.getContent();
        mDate = parser.getDate();
        // A parser expiry of 0 is replaced by NotificationUtils.getExpiration(context); any
        // non-zero value is kept as it is.
        mExpirationDate = parser.getExpireDate() != 0 ? parser.getExpireDate() : NotificationUtils.getExpiration(context);
        mLink = parser.getLink();
        mLinkLabel = parser.getLinkLabel();
    }

    /**
     * The arguments are positional and easy to misorder. The push date comes second, while the
     * expiration date comes after button2DeepLink, and the button labels come before the deep
     * links. The icon is not taken, so it stays null, and mShowInInbox keeps its default of true.
     */
    public Notification(long notificationId, long pushDate, String notificationTitle, String inboxTitle, String shortText,
                        String longText, String link, String layoutType, String linkLabel, String button1Label,
                        String button2Label, String button1DeepLink, String button2DeepLink, long expirationDate,
                        boolean unread, String pictureUrl, String videoUrl, String category, String metaContent,
                        String metaMedium, String metaSource, String metaName, String metaTerm, String mid, String did,
                        boolean shouldShowExpirationDate) {
        this.mNotificationId = notificationId;

        this.mNotificationTitle = notificationTitle;
        this.mInboxTitle = inboxTitle;
        this.mShortText = shortText;
        this.mLongText = longText;
        this.mDate = pushDate;
        this.mExpirationDate = expirationDate;
        mUnread = unread;
        this.mLink = link;
        this.mLayoutType = layoutType;
        this.mLinkLabel = linkLabel;

        this.mButton1Label = button1Label;
        this.mButton1DeepLink = button1DeepLink;
        this.mButton2Label = button2Label;
        this.mButton2DeepLink = button2DeepLink;

        this.mPictureUrl = pictureUrl;
        this.mVideoUrl = videoUrl;

        this.mCategory = category;

        this.mMetaContent = metaContent;
        this.mMetaMedium = metaMedium;
        this.mMetaSource = metaSource;
        this.mMetaName = metaName;
        this.mMetaTerm = metaTerm;

        this.mMId = mid;
        this.mDId = did;
        this.mShowExpirationDate = shouldShowExpirationDate;
    }

    /**
     * Copies every builder field. The builder has no field for the notification id, so the id is 0
     * until setNotificationId is called.
     */
    private Notification(Builder builder) {
        this.mNotificationTitle = builder.mNotificationTitle;
        this.mInboxTitle = builder.mInboxTitle;
        this.mShortText = builder.mShortText;
        this.mLongText = builder.mLongText;
        this.mDate = builder.mDate;
        this.mExpirationDate = builder.mExpirationDate;
        this.mLinkLabel = builder.mLinkLabel;
        this.mLink = builder.mLink;
        this.mLayoutType = builder.mLayoutType;
        // Builder instances start read; the builder offers no way to make them unread.
        this.mUnread = false;

        this.mButton1Label = builder.mButton1Label;
        this.mButton1DeepLink = builder.mButton1DeepLink;
        this.mButton2Label = builder.mButton2Label;
        this.mButton2DeepLink = builder.mButton2DeepLink;
        this.mIcon = builder.mIcon;
        this.mPictureUrl = builder.mPictureUrl;
        this.mVideoUrl = builder.mVideoUrl;

        this.mCategory = builder.mCategory;

        this.mMetaContent = builder.mMetaContent;
        this.mMetaMedium = builder.mMetaMedium;
        this.mMetaSource = builder.mMetaSource;
        this.mMetaName = builder.mMetaName;
        this.mMetaTerm = builder.mMetaTerm;

        this.mMId = builder.mMId;
        this.mDId = builder.mDId;

        this.mShowInInbox = builder.mShowInInbox;
        this.mShowExpirationDate = builder.mShowExpirationDate;
    }

    /**
     * Needed for Builder and message-id instances, whose id otherwise stays 0.
     */
    public void setNotificationId(long notificationId) {
        this.mNotificationId = notificationId;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public String getInboxTitle() {
        return mInboxTitle;
    }

    public String getShortText() {
        return mShortText;
    }

    public String getLongText() {
        return mLongText;
    }

    public long getNotificationId() {
        return mNotificationId;
    }

    public long getDate() {
        return mDate;
    }

    public long getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * Inverts mUnread, so an id-only instance, or a positional one built with unread=true, reports
     * false.
     */
    public boolean isRead() {
        return !mUnread;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Only a null check, so an empty link string still counts as a default deep link.
     */
    public boolean hasDefaultDeepLink(){
        return mLink != null;
    }

    public String getLinkLabel() {
        return mLinkLabel;
    }

    public String getButton1Label() {
        return mButton1Label;
    }

    public String getButton1DeepLink() {
        return mButton1DeepLink;
    }

    public String getButton2Label() {
        return mButton2Label;
    }

    public String getButton2DeepLink() {
        return mButton2DeepLink;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getMetaContent() {
        // Each meta getter turns null or empty into a single space, so callers never get null or
        // an empty string for these fields.
        return TextUtils.isEmpty(mMetaContent) ? " " : mMetaContent;
    }

    public String getMetaMedium() {
        return TextUtils.isEmpty(mMetaMedium) ? " " : mMetaMedium;
    }

    public String getMetaSource() {
        return TextUtils.isEmpty(mMetaSource) ? " " : mMetaSource;
    }

    public String getMetaName() {
        return TextUtils.isEmpty(mMetaName) ? " " : mMetaName;
    }

    public String getMetaTerm() {
        return TextUtils.isEmpty(mMetaTerm) ? " " : mMetaTerm;
    }

    public boolean getShowInInbox() {
        return mShowInInbox;
    }

    public boolean shouldShowExpirationDate() {
        return mShowExpirationDate;
    }

    public String getMId() {
        return mMId;
    }

    public String getDId() {
        return mDId;
    }

    public String getLayoutType() {
        return mLayoutType;
    }

    @Override
    public String toString() {
        // Lists every field except mShowExpirationDate. The meta fields are printed raw here, so
        // an unset one shows as "null" rather than the space the getters return.
        return "Notification{" + "mNotificationTitle='" + mNotificationTitle + '\'' + "mInboxTitle='"
                + mInboxTitle + '\'' + ", mShortText='" + mShortText + '\'' + ", mLongText='" + mLongText + '\''
                + ", mDate=" + mDate + ", mExpirationDate=" + mExpirationDate + ", mNotificationId='"
                + mNotificationId + '\'' + ", mUnread=" + mUnread + ", mLinkLabel='" + mLinkLabel + '\''
                + ", mLink='" + mLink + '\'' + ", mLayoutType='" + mLayoutType + '\'' + ", mButton1Label='"
                + mButton1Label + '\'' + ", mButton1DeepLink='" + mButton1DeepLink + '\'' + ", mButton2Label='"
                + mButton2Label + '\'' + ", mButton2DeepLink='" + mButton2DeepLink + '\'' + ", mIcon='" + mIcon
                + '\'' + ", mPicture='" + mPictureUrl + '\'' + ", mVideo='" + mVideoUrl + '\'' + ", mCategory='"
                + mCategory + '\'' + ", mMetaContent='" + mMetaContent + '\'' + ", mMetaMedium='" + mMetaMedium
                + '\'' + ", mMetaSource='" + mMetaSource + '\'' + ", mMetaName='" + mMetaName + '\''
                + ", mMetaTerm='" + mMetaTerm + '\'' + ", mMId='" + mMId + '\'' + ", mDId='" + mDId
                + '\'' + ", mmShowInInbox='" + mShowInInbox + '\'' + '}';
    }

    /**
     * Mirrors the Notification fields except the notification id and the unread flag. Each
     * with-method stores its value and returns the same builder for chaining. build may be called
     * more than once; each call creates a separate Notification from the current values.
     */
    public static final class Builder {
        private String mNotificationTitle;
        private String mShortText;
        private String mLongText;
        private long mDate;
        private long mExpirationDate;
        private String mLinkLabel;
        private String mLink;
        private String mLayoutType;
        private String mButton1Label;
        private String mButton1DeepLink;
        private String mButton2Label;
        private String mButton2DeepLink;
        private String mIcon;
        private String mPictureUrl;
        private String mVideoUrl;
        private String mCategory;
        private String mMetaContent;
        private String mMetaMedium;
        private String mMetaSource;
        private String mMetaName;
        private String mMetaTerm;
        private String mInboxTitle;
        /**
         * Matches the Notification default, so built items appear in the inbox unless
         * withShowInInbox(false) is called.
         */
        private boolean mShowInInbox = true;
        private String mMId;
        private String mDId;
        private boolean mShowExpirationDate;

        public Builder() {
        }

        public Builder withInboxTitle(String inboxTitle) {
            this.mInboxTitle = inboxTitle;
            return this;
        }

        public Builder withShortText(String shortText) {
            this.mShortText = shortText;
            return this;
        }

        public Builder withLongText(String longText) {
            this.mLongText = longText;
            return this;
        }

        public Builder withNotificationTitle(String notificationTitle) {
            this.mNotificationTitle = notificationTitle;
            return this;
        }

        public Builder withDate(long date) {
            this.mDate = date;
            return this;
        }

        public Builder withExpirationDate(long expirationDate) {
            this.mExpirationDate = expirationDate;
            return this;
        }

        public Builder withLinkLabel(String linkLabel) {
            this.mLinkLabel = linkLabel;
            return this;
        }

        public Builder withLink(String link) {
            this.mLink = link;
            return this;
        }

        public Builder withLayoutType(String layoutType) {
            this.mLayoutType = layoutType;
            return this;
        }

        public Builder withButton1Label(String button1Label) {
            this.mButton1Label = button1Label;
            return this;
        }

        public Builder withButton1DeepLink(String button1DeepLink) {
            this.mButton1DeepLink = button1DeepLink;
            return this;
        }

        public Builder withButton2Label(String button2Label) {
            this.mButton2Label = button2Label;
            return this;
        }

        public Builder withButton2DeepLink(String button2DeepLink) {
            this.mButton2DeepLink = button2DeepLink;
            return this;
        }

        public Builder withIcon(String icon) {
            this.mIcon = icon;
            return this;
        }

        public Builder withPictureUrl(String pictureUrl) {
            this.mPictureUrl = pictureUrl;
            return this;
        }

        public Builder withVideoUrl(String videoUrl) {
            this.mVideoUrl = videoUrl;
            return this;
        }

        public Builder withCategory(String category) {
            this.mCategory = category;
            return this;
        }

        public Builder withShowInInbox(boolean showInInbox) {
            this.mShowInInbox = showInInbox;
            return this;
        }

        public Builder withShowExpirationDate(boolean showExpirationDate) {
            this.mShowExpirationDate = showExpirationDate;
            return this;
        }

        public Builder withMetaContent(String metaContent) {
            this.mMetaContent = metaContent;
            return this;
        }

        public Builder withMetaMedium(String metaMedium) {
            this.mMetaMedium = metaMedium;
            return this;
        }

        public Builder withMetaSource(String metaSource) {
            this.mMetaSource = metaSource;
            return this;
        }

        public Builder withMetaName(String metaName) {
            this.mMetaName = metaName;
            return this;
        }

        public Builder withMetaTerm(String metaTerm) {
            this.mMetaTerm = metaTerm;
            return this;
        }

        public Builder withMId(String id) {
            this.mMId = id;
            return this;
        }

        public Builder withDId(String id) {
            this.mDId = id;
            return this;
        }

        /**
         * Fields that were never set become null, 0 or false, except mShowInInbox, which stays
         * true.
         */
        public Notification build() {
            return new Notification(this);
        }
    }
}
