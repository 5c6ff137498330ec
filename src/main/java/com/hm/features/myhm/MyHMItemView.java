/*
 * Row view for one menu entry, created from XML through the two-argument constructor, with its
 * child views looked up in onFinishInflate. Tapping the row opens the item's link through Router,
 * tagged with the MYHM origin, once an item has been set. The text and icon setters check that
 * their child view exists; setSecure does not. updateBadge refreshes the badge: for the inbox
 * entry it reads the unread count from the notification database and stores it on the item, then
 * shows the count with its label when it is above 0 and hides the badge otherwise.
 */
package com.hm.features.myhm;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.notifications.NotificationDatabase;
import com.hm.navigation.Router;
import com.hm.text.Texts;

/**
 * Holds the view for an item in the myHM page
 */

public class MyHMItemView extends RelativeLayout {

    /**
     * Kept for Router navigation and string lookups in updateBadge.
     */
    private Context mContext;
    private TextView mNameView;
    private TextView mBadgeView;
    private ImageView mIconView;
    private ImageView mSecureView;
    private MyHMItem mItem;

    public MyHMItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNameView = (TextView) findViewById(R.id.my_hm_item_textview_name);
        mIconView = (ImageView) findViewById(R.id.my_hm_item_imageview_icon);
        mBadgeView = (TextView) findViewById(R.id.my_hm_item_textview_badge);
        mSecureView = (ImageView) findViewById(R.id.my_hm_item_imageview_secure);
        // Installed at inflation; a tap does nothing until setMyHMItem has been called.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mItem != null) {
                    Bundle b = new Bundle();
                    // Router reads this origin to know the link was opened from this screen.
                    b.putSerializable("com.hm.navigation.router.origin", Router.Origin.MYHM);
                    Router.gotoLink(mItem.getLink(), b, mContext);
                }
            }
        });
    }


    public void setMyHMItem(MyHMItem item) {
        mItem = item;
    }

    /**
     * Installs a listener identical to the one from onFinishInflate, replacing whatever listener
     * is set.
     */
    public void setOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItem != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("com.hm.navigation.router.origin", Router.Origin.MYHM);
                    Router.gotoLink(mItem.getLink(), b, mContext);
                }
            }
        });
    }

    public void setIconImage(int resId) {
        // The child views are null until onFinishInflate has run, so calls made before that are
        // ignored.
        if (mIconView != null) {
            mIconView.setImageResource(resId);
        }
    }

    public void setText(String text) {
        if (mNameView != null) {
            mNameView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (mNameView != null) {
            mNameView.setTextColor(color);
        }
    }

    public void updateBadge() {
        // Works only when the view is enabled and has a badge view; mItem and its link must be
        // non-null here, or the equals call throws NullPointerException.
        if (isEnabled() && null != mBadgeView) {
            // Update badge on the "Inbox" list item
            if (mItem.getLink().equals(mContext.getString(R.string.router_link_inbox))) {
                // Get unread badge count
                int badgeCount = NotificationDatabase.getInstance(mContext).getUnreadNotifications(mContext);
                // For the inbox, the database count replaces any badge value the item already had.
                mItem.setBadge(badgeCount);
            }

            if (mItem.getBadge() > 0) {
                mBadgeView.setVisibility(VISIBLE);
                // Example: a badge of 3 shows as "3 " followed by the text for
                // "badge.count.key.name".
                mBadgeView.setText(String.valueOf(mItem.getBadge()) + " " + Texts.get(mContext, "badge.count.key.name"));
            } else {
                mBadgeView.setVisibility(GONE);
            }

        }
    }

    public void setSecure(boolean isVisible, boolean isUnlocked) {
        if (isVisible) {
            // mSecureView must exist, so this needs inflation to have run; isUnlocked picks the
            // open padlock icon, and otherwise the outline padlock is shown.
            mSecureView.setVisibility(VISIBLE);
            mSecureView.setImageResource(isUnlocked ? R.drawable.ic_lock_open_black_24dp : R.drawable.ic_lock_outline_black_24dp);
        } else {
            mSecureView.setVisibility(GONE);
        }
    }


}
