package com.dratalix.java_barcode;

/**
 * Base functionality for 1D barcode generators. Principally, this class
 * provides the interface methods to access the internal structures used for
 * barcode data storage and transfer.
 */
public abstract class Barcode1D extends Barcode {
	/**
	 * Creates a new 1D barcode generator instance. This constructor should only
	 * be used by the subclass's constructor.
	 * 
	 * @param data
	 *            an <code>String</code> value containing the data to encode to
	 *            a barcode.
	 */
	public Barcode1D(String data) {
		super(data);
	}

	@Override
	public boolean is2D() {
		return false;
	}

	/**
	 * Get the number of modules used to represent the barcode.
	 */
	@Override
	public int getWidth() {
		String result = getResult();
		// A null result counts as zero modules, so a barcode with nothing encoded yet reports
		// width 0 rather than failing.
		return result == null ? 0 : result.length();
	}

	@Override
	public abstract String getDigit();
}
