/*
 * Encodes the data as Code 128 through ZXing during construction and stores the module string, so
 * getResult is set before any draw.
 */
package com.dratalix.java_barcode;

import com.google.zxing.oned.Code128Writer;

/**
 * Code 128 barcode; the symbol's modules come from ZXing's Code 128 encoder.
 */
public class Code128 extends Barcode1D {

    public Code128(String data) {
        super(data);
        boolean[] modules = new Code128Writer().encode(data);
        StringBuilder result = new StringBuilder(modules.length);
        for (boolean bar : modules) {
            // Each true from the writer is a bar and becomes '1'; each false becomes '0'.
            result.append(bar ? '1' : '0');
        }
        setResult(result.toString());
    }

    @Override
    public String getDigit() {
        return getData();
    }
}
