/*
 * Inflates the loyalty card layout into itself and tints its logo black during construction.
 * setCardNumber then fills the barcode view and a text view with a space-grouped copy of the same
 * number.
 */
package com.hm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.ImageUtil;

public class ClubCardView extends RelativeLayout {

	public ClubCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.loyalty_club_card, this);
		setupClubImage();
	}

	/**
	 * Shows the card number both as a barcode and as spaced text.
	 * 
	 * @param cardNumber
	 */
	public void setCardNumber(String cardNumber) {
		BarcodeView barcodeImageView = (BarcodeView) findViewById(R.id.loyalty_imageview_card_barcode);
		barcodeImageView.setBarcode(cardNumber);

		TextView cardNumberView = (TextView) findViewById(R.id.loyalty_textivew_card_number);
		cardNumberView.setText(getFluffedCardNumber(cardNumber));
	}

	/**
	 * Inserts a space at index 3, 7, 11 and so on of the growing string, which yields groups of
	 * three digits. For example, "1234567890" becomes "123 456 789 0". After the first insert at
	 * index 3, the next index, 7, lands after the space just added. Because the loop stops at the
	 * current length, no trailing space is added.
	 */
	public static String getFluffedCardNumber(String cardNumber) {
		StringBuilder fluffedNumber = new StringBuilder(cardNumber);
		for (int i = 3; i < fluffedNumber.length(); i += 4) {
			fluffedNumber.insert(i, ' ');
		}
		return fluffedNumber.toString();
	}

	private void setupClubImage() {
		ImageView imageView = (ImageView) findViewById(R.id.loyalty_my_hm_item_imageview_icon);
		Drawable iconDrawable = ContextCompat.getDrawable(getContext(),
				R.drawable.loyalty_list_logo);
		iconDrawable = ImageUtil.tintDrawable(iconDrawable, Color.BLACK);
		iconDrawable.setBounds(0, 0, 60, 60);
		imageView.setImageDrawable(iconDrawable);
	}
}
