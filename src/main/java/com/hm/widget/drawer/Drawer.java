package com.hm.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The sliding panel of a {@link ClickableDrawer} (the view with id clickable_drawer_drawer in its
 * layout); the drawer animates it open and closed. A tap on the panel itself is kept from reaching
 * the content below it.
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
        setClickable(true);
    }
}
