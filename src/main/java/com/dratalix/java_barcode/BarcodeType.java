/*
 * Lists the symbologies that the factory's switch can build.
 */
package com.dratalix.java_barcode;

/**
 * The barcode symbologies that BarcodeFactory makes.
 */
public enum BarcodeType {
    Code128
}
