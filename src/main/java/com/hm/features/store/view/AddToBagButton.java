/*
 * Image button with its own add-to-bag flag, kept apart from the View's enabled state. Setting the
 * flag also sets the alpha: full for true, 0.4 for false.
 */
package com.hm.features.store.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The product page's add-to-bag button. Whether the current article in the chosen size can be
 * added is a state of its own, apart from enabled: a button that can't add stays clickable (so a
 * press on a sold-out size can still be told), it only looks dimmed.
 */
public class AddToBagButton extends AppCompatImageView {

    private static final float DISABLED_ALPHA = 0.4f;

    /**
     * Starts true, which matches the view's default full opacity.
     */
    private boolean mAddToBagEnabled = true;

    public AddToBagButton(Context context) {
        super(context);
    }

    public AddToBagButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddToBagButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAddToBagEnabled(boolean enabled) {
        mAddToBagEnabled = enabled;
        // Only the alpha changes and clicks still reach the listeners, which must read
        // isAddToBagEnabled to decide what a press does. Setting the alpha anywhere else makes the
        // look disagree with the flag.
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    public boolean isAddToBagEnabled() {
        return mAddToBagEnabled;
    }
}
