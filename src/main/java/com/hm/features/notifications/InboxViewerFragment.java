/*
 * Shows one stored inbox notification in full and records analytics for it. The notification id
 * comes either from the fragment arguments or from the hosting activity's intent extras. onCreate
 * rejects an id of -1. onCreateView loads the item from NotificationDatabase, fills the layout,
 * marks the item viewed and refreshes the drawer badges. populateUI decides which media and which
 * of up to three link buttons appear, and onClick routes the tapped button's link and sends an
 * inbox event. mFinished carries a failure from onCreate into onCreateView, so no layout is built
 * for a finishing screen.
 */
package com.hm.features.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.events.inbox.InboxItemEvent;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.widget.TrueTypeButton;
import com.hm.widget.TrueTypeTextView;

public class InboxViewerFragment extends HMFragment implements View.OnClickListener, TealiumPage {
    private static final String PAGE_ID = "Inbox : Notification";
    private static final String PAGE_CATEGORY = "MY_HM";

    public static final String EXTRA_NOTIFICATION_ID = "com.hm.features.notifications.inboxviewer_notificationId";
    public static final String EXTRA_APP_STARTUP = "extra_app_startup";
    public static final String EXTRA_NOTIFICATION_VIDEO_URL = "extra_notification_video_url";
    public static final String EVENT_TYPE = "PUSH_INBOX";

    private NotificationDatabase mDatabase;
    /**
     * Set by showToastAndFinish; onCreateView then returns null instead of inflating a layout for
     * a fragment that is already finishing.
     */
    private boolean mFinished;

    /**
     * Loaded in onCreateView and read again by onClick and its tracking; stays null when the id is
     * -1 or the database has no item for it.
     */
    private Notification mNotification;

    private TrueTypeTextView mTitleTextview;
    private TrueTypeButton mViewButton;
    private TrueTypeTextView mMessageTextview;
    private TrueTypeButton mCustomButtonA;
    private TrueTypeButton mCustomButtonB;
    private AspectLockedImageView mImageView;
    private ImageView mImageLoader;

    /**
     * Picks where the id lives based on the host. MainActivity passes fragment arguments,
     * InboxViewerActivity passes its intent extras, and any other host gets an empty Bundle.
     * Bundle.getLong returns 0 for a missing key, not -1, so a missing id reaches the database
     * lookup as 0 rather than tripping the -1 checks.
     */
    private Bundle getBundle() {
        if (mActivity instanceof MainActivity) {
            return getArguments();
        } else if (mActivity instanceof InboxViewerActivity) {
            return mActivity.getIntent().getExtras();
        }

        return new Bundle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabase = NotificationDatabase.getInstance(mActivity);
        mFinished = false;
        mNotification = null;
        // An explicit -1 means no notification was chosen. Failing here, before any view exists,
        // lets onCreateView bail out through mFinished.
        if (getBundle().getLong(EXTRA_NOTIFICATION_ID) == -1) {
            showToastAndFinish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view is enough for a fragment that is finishing.
        if (mFinished) {
            return null;
        }
        long notificationId = getBundle().getLong(EXTRA_NOTIFICATION_ID);
        if (notificationId != -1) {
            // An id of -1 skips the lookup and leaves mNotification null, so it takes the same
            // toast-and-finish path as an id the database does not know.
            mNotification = mDatabase.getItem(mActivity, notificationId);
        }
        View view = inflater.inflate(R.layout.inbox_viewer, container, false);
        if (mNotification == null) {
            showToastAndFinish();
        } else {
            populateUI(view);
            // Only a notification that was actually shown gets marked viewed; a failed load leaves
            // its stored state as it was.
            mDatabase.markAsViewed(mActivity, notificationId);
            refreshNavigationDrawerBadges();
        }
        // Runs whether or not the notification loaded.
        clearActionBarButtons();
        return view;
    }

    private void populateUI(View view) {
        mTitleTextview = (TrueTypeTextView) view.findViewById(R.id.inbox_viewer_textview_title);
        mViewButton = (TrueTypeButton) view.findViewById(R.id.inbox_viewer_button_more);
        mMessageTextview = (TrueTypeTextView) view.findViewById(R.id.inbox_viewer_content);
        mImageView = (AspectLockedImageView) view.findViewById(R.id.inbox_image_view);
        mCustomButtonA = (TrueTypeButton) view.findViewById(R.id.inbox_viewer_custom_button_a);
        mCustomButtonB = (TrueTypeButton) view.findViewById(R.id.inbox_viewer_custom_button_b);
        mImageLoader = (ImageView) view.findViewById(R.id.inbox_image_view_loading_spinner);
        mTitleTextview.setText(mNotification.getInboxTitle());
        mMessageTextview.setText(mNotification.getLongText());

        // The layout type is a free string matched case-insensitively against the enum names, so
        // "image", "Image" and "IMAGE" all count. Any other value, including TEXT, null or empty,
        // skips the media section entirely.
        if (!TextUtils.isEmpty(mNotification.getLayoutType()) && (
                mNotification.getLayoutType().equalsIgnoreCase(Notification.LayoutType.IMAGE.toString())
                        || mNotification.getLayoutType().equalsIgnoreCase(Notification.LayoutType.VIDEO.toString()))) {

            String pictureUrl = mNotification.getPictureUrl();
            if (!TextUtils.isEmpty(pictureUrl)) {
                // The spinner and the image appear together. The load callback hides the spinner
                // in every case and also hides the image when loading fails, so a broken URL
                // leaves no empty frame.
                mImageLoader.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);

                ImageLoader.getInstance(mActivity).load(pictureUrl).fit().into(mImageView, success -> {
                    mImageLoader.setVisibility(View.GONE);
                    if (!success) {
                        mImageView.setVisibility(View.GONE);
                    }
                });
            }

            // A VIDEO item shows the same picture as an IMAGE item. It additionally gets the
            // overlay and play icon, but only when it has a video URL; without one it renders
            // exactly like an IMAGE item.
            if (mNotification.getLayoutType().equalsIgnoreCase(Notification.LayoutType.VIDEO.toString())) {
                final String videoUrl = mNotification.getVideoUrl();
                if(!TextUtils.isEmpty(videoUrl)){
                    View overlayView = view.findViewById(R.id.inbox_video_overlay);
                    ImageView playButton = (ImageView) view.findViewById(R.id.inbox_video_play_button);
                    overlayView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    // videoUrl is final and captured here, so the click launches the player with
                    // the URL read when the view was populated.
                    overlayView.setOnClickListener(v -> {

                        Intent intent = new Intent(getContext(), FullScreenVideoActivity.class);
                        intent.putExtra(EXTRA_NOTIFICATION_VIDEO_URL, videoUrl);
                        getActivity().startActivity(intent);
                    });
                }
            }
        }

        String defaultDeepLink = mNotification.getLink();
        String button1DeepLink = mNotification.getButton1DeepLink();
        String button2DeepLink = mNotification.getButton2DeepLink();
        String button1Label = mNotification.getButton1Label();
        String button2Label = mNotification.getButton2Label();

        // The button block runs only when at least one of the three links is valid. Otherwise only
        // the default button needs hiding, because the custom buttons are not made visible on that
        // path.
        if (Router.isValidLink(mActivity, defaultDeepLink) || Router.isValidLink(mActivity, button1DeepLink)
                || Router.isValidLink(mActivity, button2DeepLink)) {

            // A custom button needs both a valid link and a non-empty label. If its link equals
            // the default link, ignoring case, the default button is hidden so that two buttons do
            // not lead to the same place. Example: default "x/a" and button 1 "X/A" with a label.
            // Button A shows, and although the default link is valid and gets its listener below,
            // the default button stays hidden.
            if (Router.isValidLink(mActivity, button1DeepLink) && !TextUtils.isEmpty(button1Label)) {
                mCustomButtonA.setVisibility(View.VISIBLE);
                mCustomButtonA.setText(button1Label);
                mCustomButtonA.setOnClickListener(this);
                if (button1DeepLink.equalsIgnoreCase(defaultDeepLink)) {
                    mViewButton.setVisibility(View.GONE);
                }
            }

            if (Router.isValidLink(mActivity, button2DeepLink) && !TextUtils.isEmpty(button2Label)) {
                mCustomButtonB.setVisibility(View.VISIBLE);
                mCustomButtonB.setText(button2Label);
                mCustomButtonB.setOnClickListener(this);
                if (button2DeepLink.equalsIgnoreCase(defaultDeepLink)) {
                    mViewButton.setVisibility(View.GONE);
                }
            }
            // Setting the listener does not make the default button visible again, so a hide
            // caused by a matching custom link above still holds.
            if (Router.isValidLink(mActivity, defaultDeepLink)) {
                mViewButton.setOnClickListener(this);
            } else {
                mViewButton.setVisibility(View.GONE);
            }
        } else {
            mViewButton.setVisibility(View.GONE);
        }
        // Reached only through populateUI, so a failed load records no page view.
        trackPageView(PAGE_ID, PAGE_CATEGORY);
    }

    /**
     * finish comes from the base fragment. The flag is what onCreateView checks, so any failure
     * detected before onCreateView must come through here.
     */
    private void showToastAndFinish() {
        Toast.makeText(mActivity, Texts.get(mActivity, "general.something.wrong"), Toast.LENGTH_SHORT).show();
        finish();
        mFinished = true;
    }

    public void trackPageView(String pageId, String pageCategory) {
        TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageId(pageId);
        tealiumPageView.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(tealiumPageView);
    }

    /**
     * In this code only the default button and the two custom buttons register this listener. Each
     * link is re-read from mNotification at click time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inbox_viewer_button_more:
                Router.gotoLink(mNotification.getLink(), mActivity);
                break;
            case R.id.inbox_viewer_custom_button_a:
                Router.gotoLink(mNotification.getButton1DeepLink(), mActivity);
                break;
            case R.id.inbox_viewer_custom_button_b:
                Router.gotoLink(mNotification.getButton2DeepLink(), mActivity);
                break;
            default:
                break;
        }
        // The inbox event is sent after routing, for every click that reaches here, including an
        // id that matches no case.
        trackInboxItemEvent(mNotification);
    }

    /**
     * Sends one inbox event to two analytics back ends: first to TealiumUtil, then the same
     * tracking parameters as an Analytics action named EVENT_TYPE.
     */
    public void trackInboxItemEvent(Notification notification) {
        InboxItemEvent inboxItemEvent = new InboxItemEvent(mActivity);
        inboxItemEvent.setNotification(notification);
        inboxItemEvent.setEventType(EVENT_TYPE);
        TealiumUtil.trackEvent(inboxItemEvent);
        Analytics.trackAction(EVENT_TYPE, inboxItemEvent.getTrackingParameters());
    }
}
