/*
 * Names the source a product was reached through; most constants carry their own name, but
 * STYLE_WITH carries "GOES_WITH_PD".
 */
package com.hm.metrics.telium.components;

import android.text.TextUtils;

public enum VirtualCategory {
    SEARCH("SEARCH"),
    SCAN("SCAN"),
    STYLE_WITH("GOES_WITH_PD"),
    SIMILAR("SIMILAR"),
    PRA1("PRA1"),
    PRA3("PRA3"),
    PRA4("PRA4"),
    PRA8("PRA8"),
    PRA9("PRA9"),
    PRA10("PRA10"),
    PRA12("PRA12"),
    PRA13("PRA13"),
    PRA14("PRA14"),
    UGC("UGC");

    private final String mCategoryName;

    VirtualCategory(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getCategoryName() {
        // A null or empty name comes back as ""; every constant here sets a non-empty one.
        return TextUtils.isEmpty(mCategoryName) ? "" : mCategoryName;
    }
}
