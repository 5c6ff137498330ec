/*
 * A RelativeLayout that is its own click listener: setArticle stores its position and loads an
 * image URL into its image view, and a click reports that position to the listener. The static
 * sTouchEnabled flag is shared by all items. The first reported click clears it, and only
 * enableTouch sets it again.
 */
package com.hm.widget.drawer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.images.ImageLoader;

/**
 * One article in a drawer's list: its picture (id drawer_item_imageview_image). A tap tells the
 * listener the item's position; after a tap every item ignores taps until {@link #enableTouch()},
 * so a quick second tap doesn't open a second page.
 */
public class DrawerItem extends RelativeLayout implements View.OnClickListener {

    /**
     * Told which item was tapped.
     */
    public interface OnDrawerItemClickedListener {
        void onDrawerItemClicked(int position);
    }

    /**
     * The flag is static, so one tap locks every item in every drawer, not just this one.
     */
    private static boolean sTouchEnabled = true;

    private OnDrawerItemClickedListener mListener;
    private int mPosition;

    public DrawerItem(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public DrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Lets the items take taps again.
     */
    public static void enableTouch() {
        // Nothing here sets the flag back on its own, so without this call items stay locked after
        // the first reported tap.
        sTouchEnabled = true;
    }

    public void setArticle(String imageUrl, int position) {
        mPosition = position;
        ImageView image = (ImageView) findViewById(R.id.drawer_item_imageview_image);
        if (image != null) {
            // Clearing first keeps a reused view from showing the previous article's picture while
            // the new one loads, or when the URL is empty.
            image.setImageDrawable(null);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance(getContext()).load(imageUrl).into(image);
            }
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void setOnDrawerItemClickedListener(OnDrawerItemClickedListener listener) {
        mListener = listener;
    }

    /**
     * Back to the look of an item that is not pressed.
     */
    public void reset() {
        setPressed(false);
    }

    @Override
    public void onClick(View v) {
        // A click with no listener does not lock the items.
        if (sTouchEnabled && mListener != null) {
            // The items are locked before calling out, so a click that arrives during the callback
            // is ignored.
            sTouchEnabled = false;
            mListener.onDrawerItemClicked(mPosition);
        }
    }
}
