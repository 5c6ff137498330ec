package com.hm.features.store.department;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Child array adapter classes must implement a method to unlock the clickable elements.
 */
public abstract class BlockableArrayAdapter extends ArrayAdapter<Object> {

    /**
     * Cleared by a subclass on click to block further clicks until enableItems() restores it.
     */
    protected boolean mIsEnabled = true;

    public BlockableArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public abstract void enableItems();

}
