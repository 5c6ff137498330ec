/*
 * Fills the banner's child views with texts looked up by key through Texts, in one of two layouts:
 * a welcome or join message with a title, a preamble and up to four benefit bullets, or a double
 * opt-in message with an upper-cased heading in the preamble view and a body paragraph below it.
 * Child views are found by id, so the inflated layout must hold them with the cast types used
 * here. Whether fashion news at club signup is enabled is read from HMProperties at each check,
 * and it picks the text keys, the bullet text size and whether checkmarks show.
 */
package com.hm.features.loyalty;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.text.Texts;

import java.util.Locale;

public class LoyaltyBanner extends FrameLayout {

    /**
     * Two-argument constructor used when the banner is inflated from XML; the show methods look up
     * children by id, so they only work once the children exist.
     */
    public LoyaltyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The welcome layout hides the body text view and shows title, preamble and the bullet list.
     */
    public void showWelcomeMessage(Context context) {
        findViewById(R.id.loyalty_banner_text).setVisibility(View.GONE);
        findTextViewAndSetText(context, R.id.loyalty_banner_title, "hmrest.my.hm.club.welcome.heading");
        findTextViewAndSetText(context, R.id.loyalty_banner_preamble, "hmrest.my.hm.club.welcome.subheading");
        showClubBenefitsBulletPoints(context);
    }

    public void showJoinMessage(Context context) {
        findViewById(R.id.loyalty_banner_text).setVisibility(View.GONE);
        // The same property also drives the bullet keys and styling, so title, preamble and
        // bullets always come from one key set for a given property value.
        if (isFashionNewsAtClubSignupEnabled()){
            findTextViewAndSetText(context, R.id.loyalty_banner_title, "loyaltyclub.promo.benefits.heading");
            findTextViewAndSetText(context, R.id.loyalty_banner_preamble, "loyaltyclub.promo.subheading");
        }else {
            findTextViewAndSetText(context, R.id.loyalty_banner_title, "mysite.loyaltyclub.join.club.heading");
            findTextViewAndSetText(context, R.id.loyalty_banner_preamble, "mysite.loyaltyclub.join.club.subheading");
        }
        showClubBenefitsBulletPoints(context);
    }

    /**
     * Makes the bullet container visible; each of the four rows is then shown or hidden by
     * setupBullet depending on whether its key exists.
     */
    private void showClubBenefitsBulletPoints(Context context) {
        findViewById(R.id.loyalty_banner_bullet_container).setVisibility(View.VISIBLE);
        if (isFashionNewsAtClubSignupEnabled()) {
            setupBullet(context, R.id.loyalty_banner_bullet1, "loyaltyclub.promo.benefits.line1");
            setupBullet(context, R.id.loyalty_banner_bullet2, "loyaltyclub.promo.benefits.line2");
            setupBullet(context, R.id.loyalty_banner_bullet3, "loyaltyclub.promo.benefits.line3");
            setupBullet(context, R.id.loyalty_banner_bullet4, "loyaltyclub.promo.benefits.line4");
        }else {
            setupBullet(context, R.id.loyalty_banner_bullet1, "mysite.loyaltyclub.join.club.description1" );
            setupBullet(context, R.id.loyalty_banner_bullet2, "mysite.loyaltyclub.join.club.description2" );
            setupBullet(context, R.id.loyalty_banner_bullet3, "mysite.loyaltyclub.join.club.description3" );
            setupBullet(context, R.id.loyalty_banner_bullet4, "mysite.loyaltyclub.join.club.description4" );
        }
    }

    /**
     * The three double opt-in methods differ only in the heading and body key pair they pass on.
     */
    public void showWelcomeMessageClubDoubleOptInRequired(Context context) {
        String messageTitle = "loyaltyclub.doubleoptin.membership.thankyou.confirm.heading";
        String messageBody = "loyaltyclub.doubleoptin.membership.thankyou.confirm.text";

        findAndSetDoubleOptInTexts(context, messageTitle, messageBody);
    }

    public void showDontForgetMembershipDoubleOptInRequired(Context context) {
        String messageTitle = "loyaltyclub.doubleoptin.membership.confirm.required.heading";
        String messageBody = "loyaltyclub.doubleoptin.membership.confirm.required.text";

        findAndSetDoubleOptInTexts(context, messageTitle, messageBody);
    }

    public void showEmailDoubleOptInConfirmationRequired(Context context) {
        String messageTitle = "loyaltyclub.doubleoptin.email.confirm.required.heading";
        String messageBody = "loyaltyclub.doubleoptin.email.confirm.required.text";

        findAndSetDoubleOptInTexts(context, messageTitle, messageBody);
    }

    /**
     * Hides the bullets and shows preamble and body; the title view is not touched, so it keeps
     * the visibility and text an earlier call gave it.
     */
    private void findAndSetDoubleOptInTexts(Context context, String messageTitleKey, String messageBodyKey) {
        findViewById(R.id.loyalty_banner_bullet_container).setVisibility(View.GONE);
        findViewById(R.id.loyalty_banner_preamble).setVisibility(View.VISIBLE);
        findViewById(R.id.loyalty_banner_text).setVisibility(View.VISIBLE);

        String messageTitle = Texts.get(context, messageTitleKey);
        String messageBody = Texts.get(context, messageBodyKey);

        // The heading is upper-cased in the default locale, so a heading "Confirm" shows as
        // "CONFIRM".
        if (messageTitle != null) {
            messageTitle = messageTitle.toUpperCase(Locale.getDefault());
        }

        ((TextView) findViewById(R.id.loyalty_banner_preamble)).setText(messageTitle);
        ((TextView) findViewById(R.id.loyalty_banner_text)).setText(messageBody);
    }

    /**
     * Unlike setupBullet, this does not check Texts.exists, so the view is made visible whatever
     * the lookup returns.
     */
    private void findTextViewAndSetText(Context context, int textView, String k) {
        String text = Texts.get(context, k);
        TextView tView = (TextView) findViewById(textView);
        tView.setVisibility(View.VISIBLE);
        tView.setText(text);
    }

    /**
     * Each bullet row must be a LinearLayout holding a text view and a checkmark view; a null or
     * unknown key hides the whole row.
     */
    private void setupBullet(Context context, int bullet, String k) {
        LinearLayout layout = (LinearLayout) findViewById(bullet);
        TextView view = (TextView) layout.findViewById(R.id.loyalty_banner_bullet_textview);
        View checkmark = layout.findViewById(R.id.loyalty_banner_bullet_checkmark);
        if (k != null && Texts.exists(context, k)) {
            view.setText(Texts.get(context, k));
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        // Styling runs even for hidden rows: with the property on there is no checkmark and 13dip
        // text, with it off a checkmark and 15dip text.
        if (isFashionNewsAtClubSignupEnabled()) {
            //dont show checkmark and use a smaller text size.
            checkmark.setVisibility(View.GONE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        }else{
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            checkmark.setVisibility(View.VISIBLE);
        }
    }

    private boolean isFashionNewsAtClubSignupEnabled(){
        // Boolean.parseBoolean is true only for "true" in any case, so a missing property or any
        // other value counts as disabled.
        return Boolean.parseBoolean(HMProperties.getProperty(getContext(), getResources().getString(R.string.property_fashion_news_at_club_signup_enabled)));
    }

}
