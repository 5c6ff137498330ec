package com.hm.features.store.storefront;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.utils.ExtendedTouchListener;

/**
 * Implementation of the store front item.
 */
public class StoreFrontItemView extends RelativeLayout {
    private OnClickListener mOnClickListener;
    private ImageView mOnTouchOverlay;

    /**
     * Represents the constructor receiving the context and attributes.
     * 
     * @param context the context reference
     * @param attrs the reference to the attributes
     */
    public StoreFrontItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The runnables run on press, in between, and on release, and the listener is called on
        // click.
        ExtendedTouchListener touchListener = new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                // mOnTouchOverlay is only assigned in onLayout, so a touch arriving before the
                // first layout would hit a null field.
                mOnTouchOverlay.setVisibility(VISIBLE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Nothing to do
            }
        }, new Runnable() {
            @Override
            public void run() {
                mOnTouchOverlay.setVisibility(INVISIBLE);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null != mOnClickListener) {
                    mOnClickListener.onClick(v);
                }
            }
        });

        // Reads the delay, in milliseconds, before the pressed overlay appears, from an integer
        // resource.
        touchListener.setOnPressDelay(context.getResources().getInteger(R.integer.on_press_delay));
        this.setOnTouchListener(touchListener);
    };

    /**
     * Looks up the pressed overlay once the children are laid out.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The overlay is looked up on every layout pass, so it stays current when children are
        // added later.
        mOnTouchOverlay = (ImageView) this.findViewById(R.id.store_front_pressed_overlay);
    }

    /**
     * Stores the listener that is notified when the item is clicked.
     * 
     * @param l the reference to the click listener
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        // The listener is kept here and called from the touch listener, instead of being handed to
        // View, because clicks are detected by the touch listener.
        mOnClickListener = l;
    };
}
