/*
 * Holds a swatch's color code and fabric URL, and normalises the color code so it always starts
 * with a hash sign.
 */
package com.hm.features.store.products;

public class ColorSwatch {

    private String mColorCode;
    private String mFabricUrl;

    public ColorSwatch() {

    }

    public ColorSwatch(String colorCode, String fabricUrl) {
        setColorCode(colorCode);
        setFabricUrl(fabricUrl);
    }

    @Override
    public String toString() {
        return "colorCode: " + getColorCode() + " fabricUrl: " + getFabricUrl();
    }

    public String getColorCode() {
        return mColorCode;
    }

    public void setColorCode(String colorCode) {
        // Adds the hash only when it is missing, so "1a2b3c" becomes "#1a2b3c" while "#1a2b3c" is
        // kept as is; a null code throws.
        mColorCode = colorCode.startsWith("#") ? colorCode : "#" + colorCode;
    }

    public String getFabricUrl() {
        return mFabricUrl;
    }

    public void setFabricUrl(String mFabricUrl) {
        this.mFabricUrl = mFabricUrl;
    }

}
