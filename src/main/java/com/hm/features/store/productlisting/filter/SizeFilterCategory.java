/*
 * Serializable group that owns its list of size filters, plus an id and a label.
 */
package com.hm.features.store.productlisting.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A group of size filters under one label (for example "Clothing sizes"), as parsed by
 * FilterCollectionParser.
 */
public class SizeFilterCategory implements Serializable {
    private static final long serialVersionUID = 5460196420358337203L;

    private String mId;

    private String mLabel;

    /**
     * Final and owned here: setSizeFilters copies into it, while getSizeFilters returns this live
     * list, so a caller's changes go straight into the category.
     */
    private final Collection<SizeFilter> mSizeFilters = new ArrayList<SizeFilter>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public Collection<SizeFilter> getSizeFilters() {
        return mSizeFilters;
    }

    public void setSizeFilters(Collection<SizeFilter> sizeFilters) {
        mSizeFilters.clear();
        // Null leaves the list empty.
        if (sizeFilters != null) {
            mSizeFilters.addAll(sizeFilters);
        }
    }

    /**
     * True when one of the category's sizes is chosen; FilterActivity keeps such a category open.
     */
    public boolean isAnySizeSelected() {
        for (SizeFilter sizeFilter : mSizeFilters) {
            // A size that is selected but no longer selectable doesn't count. If every selected
            // size has become unselectable, the result is false.
            if (sizeFilter.isSelectable() && sizeFilter.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
