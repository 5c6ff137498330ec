/*
 * A row view for one drawer link. After inflation it looks up its icon, title and badge children,
 * and setNavigationItemLink fills them from a NavigationItemLink. The icon is hidden when the item
 * has no bitmap, the badge is shown only for positive counts, and the item's link string becomes
 * the view's tag.
 */
package com.hm.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.widget.ColorStateListDrawableSrcIn;

/**
 * Layout to be used as single item in navigationdrawer.
 */
public class NavigationItemLinkView extends RelativeLayout {

    ImageView mIconImageView;
    TextView mLabelTextView;
    TextView mBadgeView;

    public NavigationItemLinkView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The three fields are filled only here, so setNavigationItemLink may be called only on a
        // view inflated from the item layout.
        mIconImageView = (ImageView) findViewById(R.id.navigation_drawer_item_imageview_icon);
        mLabelTextView = (TextView) findViewById(R.id.navigation_drawer_item_textview_title);
        mBadgeView = (TextView) findViewById(R.id.navigation_drawer_item_badge);
    }

    public void setNavigationItemLink(final NavigationItemLink linkItem) {
        mLabelTextView.setText(linkItem.getTitle());
        // The link string is kept as the tag so code holding only the row view can still find its
        // route.
        setTag(linkItem.getLink());

        final Bitmap bitmap = linkItem.getBitmap();
        if (bitmap == null) {
            mIconImageView.setVisibility(View.GONE);
        } else {
            final Drawable iconDrawable = getDrawable(getContext(), bitmap, linkItem.getPressedStateColor());

            mIconImageView.setImageDrawable(iconDrawable);
            mIconImageView.setVisibility(View.VISIBLE);
        }

        final int badgeCount = linkItem.getBadgeCounter();
        // Counts of 100 or more show a fixed string instead of the number. Counts from 1 to 99
        // show the number followed by the localized "badge.count.key.name" text, e.g. 5 becomes "5
        // " plus that label. Zero or negative counts hide the badge.
        if (badgeCount >= 100) {
            mBadgeView.setText(R.string.bag_indicator_more_than_ninetynine);
            mBadgeView.setVisibility(View.VISIBLE);
        } else if (badgeCount > 0) {
            mBadgeView.setText(Integer.toString(badgeCount) + " " + Texts.get(getContext(), "badge.count.key.name"));
            mBadgeView.setVisibility(View.VISIBLE);
        } else {
            mBadgeView.setVisibility(View.GONE);
        }

    }

    private Drawable getDrawable(
            final Context context,
            final Bitmap iconBitmap,
            final int pressedStateColor) {

        // wrap the current state drawable, and apply a color filter depending on its state
        final Drawable wrapped = new BitmapDrawable(context.getResources(), iconBitmap).mutate();

        // Black and the item's pressed-state color are handed to the wrapper as its two state
        // colors, and the mutated bitmap drawable is the image they apply to.
        return new ColorStateListDrawableSrcIn(wrapped, Color.BLACK, pressedStateColor);
    }
}
