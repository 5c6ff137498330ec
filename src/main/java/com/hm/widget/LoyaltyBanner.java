/*
 * Fills a banner layout with club text looked up at run time rather than fixed in resources. The
 * constructor inflates the layout into this frame, and either public method then fills the title,
 * the preamble and five bullet rows. Each string resource is used as a key passed to HMProperties,
 * and the returned value is what gets shown. A bullet whose lookup returns null is hidden. The
 * other bullets are made visible again, so the banner can switch between the welcome and join
 * content by calling the other method.
 */
package com.hm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.app.HMProperties;

public class LoyaltyBanner extends FrameLayout {

	public LoyaltyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this frame as the root attaches the children directly to it, which the
		// findViewById calls below rely on.
		LayoutInflater.from(context).inflate(R.layout.loyalty_banner, this);
	}

	/**
	 * This loads the global properties associated to the welcome message.
	 * 
	 * @param context
	 */
	public void showWelcomeMessage(Context context) {
		findTextViewAndSetText(context, R.id.loyalty_banner_title, R.string.property_club_welcome_heading);
		findTextViewAndSetText(context, R.id.loyalty_banner_preamble, R.string.property_club_welcome_subheading);
		setupBullet(context, R.id.loyalty_banner_bullet1, R.string.property_club_welcome_listitem_1);
		setupBullet(context, R.id.loyalty_banner_bullet2, R.string.property_club_welcome_listitem_2);
		setupBullet(context, R.id.loyalty_banner_bullet3, R.string.property_club_welcome_listitem_3);
		setupBullet(context, R.id.loyalty_banner_bullet4, R.string.property_club_welcome_listitem_4);
		setupBullet(context, R.id.loyalty_banner_bullet5, R.string.property_club_welcome_listitem_5);
	}

	/**
	 * This loads the global properties associated when joining the club.
	 * 
	 * @param context
	 */
	public void showJoinMessage(Context context) {
		findTextViewAndSetText(context, R.id.loyalty_banner_title, R.string.property_club_join_heading);
		findTextViewAndSetText(context, R.id.loyalty_banner_preamble, R.string.property_club_join_subheading);
		setupBullet(context, R.id.loyalty_banner_bullet1, R.string.property_club_join_listitem_1);
		setupBullet(context, R.id.loyalty_banner_bullet2, R.string.property_club_join_listitem_2);
		setupBullet(context, R.id.loyalty_banner_bullet3, R.string.property_club_join_listitem_3);
		setupBullet(context, R.id.loyalty_banner_bullet4, R.string.property_club_join_listitem_4);
		setupBullet(context, R.id.loyalty_banner_bullet5, R.string.property_club_join_listitem_5);
	}

	private void findTextViewAndSetText(Context context, int resID, int stringID) {
		// The string resource holds a property key, not display text; the shown text is whatever
		// HMProperties returns for that key.
		String str = HMProperties.getProperty(context, context.getString(stringID));
		findTextViewAndSetText(this, resID, str);
	}

	private void findTextViewAndSetText(View view, int resID, String str) {
		// The view with this id must be a TrueTypeTextView: any other view type makes the cast
		// throw, and a missing id leaves tv null.
		TrueTypeTextView tv = (TrueTypeTextView) view.findViewById(resID);
		tv.setText(str);
	}

	private void setupBullet(Context context, int resID, int stringID) {
		View bullet = findViewById(resID);
		String text = HMProperties.getProperty(context, context.getString(stringID));
		// Only null hides the row; an empty string keeps the bullet visible with blank text.
		if (text == null) {
			bullet.setVisibility(View.GONE);
		} else {
			findTextViewAndSetText(bullet, R.id.loyalty_banner_bullet_textview, text);
			// Visibility is set in both branches, so a row hidden by one message set reappears
			// when the other set gives it text.
			bullet.setVisibility(View.VISIBLE);
		}
	}
}
