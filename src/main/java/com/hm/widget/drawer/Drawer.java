/*
 * A LinearLayout that, once linked to its ClickableDrawer by init, handles touches only while that
 * drawer is open.
 */
package com.hm.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The sliding panel of a {@link ClickableDrawer} (the view with id clickable_drawer_drawer in its
 * layout); the drawer animates it open and closed. A tap on the open panel is kept from reaching
 * the content below it; the closed panel is only moved out of sight by its animation, so it takes
 * no touches and the views at its place (the product page's bottom bar) get them.
 */
public class Drawer extends LinearLayout {

    private ClickableDrawer mClickableDrawer;

    public Drawer(Context context) {
        super(context);
    }

    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once by the owning drawer when it has been inflated.
     */
    public void init(ClickableDrawer clickableDrawer) {
        mClickableDrawer = clickableDrawer;
        // Being clickable, the open panel consumes taps that fall between its children, so they
        // don't reach the views under it.
        setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false while closed lets the event go on to the views behind. init must run
        // first, since the drawer reference is null until then.
        return !mClickableDrawer.isClosed() && super.dispatchTouchEvent(event);
    }
}
