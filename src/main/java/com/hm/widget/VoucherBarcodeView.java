/*
 * Inflates the voucher barcode layout into itself and fills its barcode image and number label
 * from one string, with the label spaced into groups of four.
 */
package com.hm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;

public class VoucherBarcodeView extends RelativeLayout {

	public VoucherBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.voucher_barcode, this);
	}

	/**
	 * Set the contents of the onscreen barcode
	 */
	public void setVoucherBarcode(String barcode) {
		((BarcodeView) findViewById(R.id.loyalty_imageview_voucher_barcode)).setBarcode(barcode);
		((TextView) findViewById(R.id.voucher_barcode_number)).setText(getFluffedVoucherBarcodeNumber(barcode));
	}

	/**
	 * Inserts a space at every fifth index, stepping by 5 to skip the space just added:
	 * 123456789012 becomes 1234 5678 9012. No trailing space is added, and a null argument throws
	 * from the StringBuilder constructor.
	 */
	public static String getFluffedVoucherBarcodeNumber(String pBarcode) {
		StringBuilder newNr = new StringBuilder(pBarcode);
		for (int i = 4; i < newNr.length(); i += 5) {
			newNr.insert(i, ' ');
		}
		return newNr.toString();
	}
}
