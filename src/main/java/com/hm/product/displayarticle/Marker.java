/*
 * A plain bean with one nullable text, and a toString that prints it as a multi-line block.
 */
package com.hm.product.displayarticle;

/**
 * A marker shown on an article, such as a promotion or product marker, by its text.
 */
public class Marker {

    private String markerText = null;

    public String getMarkerText() {
        return markerText;
    }

    public void setMarkerText(String value) {
        markerText = value;
    }

    @Override
    public String toString() {
        return "class Marker {\n  markerText: " + markerText + "\n}\n";
    }
}
