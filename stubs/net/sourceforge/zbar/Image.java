/*
 * Stand-in for the ZBar barcode reader's image (net.sourceforge.zbar), which no registry serves:
 * a camera frame in the given format with its bytes. Decoding is handed to ZXing (ImageScanner).
 */
package net.sourceforge.zbar;

public class Image {

    private final int mWidth;
    private final int mHeight;
    private final String mFormat;
    private byte[] mData;

    public Image(int width, int height, String format) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getFormat() {
        return mFormat;
    }
}
