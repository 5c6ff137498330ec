/*
 * Stand-in for the ZBar barcode reader's decoded symbol (net.sourceforge.zbar): its data and its
 * symbology, numbered as ZBar numbers them (EAN-8 8, UPC-A 12, EAN-13 13, Interleaved 2 of 5 25,
 * Code 128 128).
 */
package net.sourceforge.zbar;

public class Symbol {

    public static final int EAN8 = 8;
    public static final int UPCA = 12;
    public static final int EAN13 = 13;
    public static final int I25 = 25;
    public static final int CODE128 = 128;

    private final int mType;
    private final String mData;

    Symbol(int type, String data) {
        mType = type;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public String getData() {
        return mData;
    }
}
