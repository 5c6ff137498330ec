/*
 * Maps a symbology to its generator, which encodes the data while it is constructed; any type
 * without a case throws IllegalArgumentException.
 */
package com.dratalix.java_barcode;

/**
 * Makes the barcode generator of a symbology for the given data.
 */
public final class BarcodeFactory {

    private BarcodeFactory() {
    }

    public static Barcode createBarcode(BarcodeType type, String data) {
        switch (type) {
            case Code128:
                return new Code128(data);
            default:
                throw new IllegalArgumentException("No barcode generator for " + type);
        }
    }
}
