/*
 * Describes a divider by a color string and a height, created only through the Builder. One shared
 * THICK_DIVIDER instance is built in the static initializer. Because the setters are public, any
 * change to THICK_DIVIDER is seen by every list that holds it.
 */
package com.hm.cms.component.divider;

import com.hm.cms.component.CmsPageComponent;

public class DividerViewModel implements CmsPageComponent {

    /**
     * Shared instance; built once when the class loads, from the two constants below.
     */
    public static final DividerViewModel THICK_DIVIDER;
    private static final String THICK_DIVIDER_BACKGROUND_COLOR = "#f3f3f3";
    /**
     * This height is in the same units DividerView passes to convertPixels, not pixels.
     */
    private static final int THICK_DIVIDER_HEIGHT = 10;

    static {
        THICK_DIVIDER = new Builder().backgroundColor(THICK_DIVIDER_BACKGROUND_COLOR).height(THICK_DIVIDER_HEIGHT).build();
    }

    private String mBackgroundColor;
    private float mHeight;


    /**
     * Builder fields that were never set arrive here as null color and 0 height.
     */
    private DividerViewModel(Builder builder) {
        this.setBackgroundColor(builder.mBackgroundColor);
        this.setHeight(builder.mHeight);
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.Divider;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        this.mHeight = height;
    }

    @Override
    public boolean hasBottomDivider() {
        // Always true.
        return true;
    }

    /**
     * Each setter returns this for chaining, and each build call creates a new, separate model.
     */
    public static final class Builder {
        private String mBackgroundColor;
        private float mHeight;

        public Builder() {
        }

        public Builder backgroundColor(String val) {
            mBackgroundColor = val;
            return this;
        }

        public Builder height(float val) {
            mHeight = val;
            return this;
        }

        public DividerViewModel build() {
            return new DividerViewModel(this);
        }
    }
}
