package com.hm.features.myhm.club;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base for the club tiles. sEnabled is static, so disabling one tile disables every tile on every
 * screen until enableItems runs.
 */
public class ClubItem extends RelativeLayout {

    /** Enabled state shared by all club items. */
    protected static boolean sEnabled = true;

    /**
     * Instantiates a new club item.
     * 
     * @param context the context
     * @param attrs the attrs
     */
    public ClubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected static void enableItems() {
        sEnabled = true;
    }
}
