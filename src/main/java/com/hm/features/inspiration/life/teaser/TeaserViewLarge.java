/*
 * Large teaser variant of TeaserView whose buildUrl returns the given value unchanged.
 */
package com.hm.features.inspiration.life.teaser;

import android.content.Context;
import android.util.AttributeSet;

public class TeaserViewLarge extends TeaserView {

    public TeaserViewLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String buildUrl(String imageUrl) {
        return imageUrl;
    }
}
