/*
 * Mutable holder of one image rendition's url, its size name, and its pixel width and height.
 * Nothing here validates these values or links them to each other.
 */
package com.hm.features.store.products;

/**
 * One rendition of a product image: the url skeleton of the picture in a given pixel size, and
 * the size name the server gives it. A new one has no url and zero width and height.
 */
public class TShirtSize {

    private String mUrl;
    private String mSize;
    /**
     * Width and height stay 0 until set, and the url and size name stay null.
     */
    private int mWidth;
    private int mHeight;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
