/*
 * Custom club list item summarizing a ClubCard. populate writes the name, number and validity
 * period, then reads a boolean property. When it is true the view shows an order-extra-card label
 * with an arrow, and otherwise a contact label with no arrow. The pressed-state methods swap the
 * background drawable on the view found in onFinishInflate and then reapply the padding read in
 * the constructor.
 */
package com.hm.features.myhm.club.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.myhm.club.ClubItem;
import com.hm.text.Texts;

/**
 * Custom view for club item: Card
 */
public class CardItem extends ClubItem {

    private Context mContext;

    /**
     * Vertical padding in pixels, reapplied after each background change because a new background
     * resource can replace the view's padding.
     */
    private int mPadding;
    /**
     * Looked up in onFinishInflate, so the pressed-state methods need inflation to have finished
     * first.
     */
    private View mBackground;


    public CardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Values

        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.my_shopping_item_padding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Background
        mBackground = findViewById(R.id.my_hm_club_item_card_layout_bg);
    }

    public void populate(ClubCard clubCard) {

        // Club Card - Name
        TextView textView = (TextView) findViewById(R.id.my_hm_club_item_card_textview_name);
        textView.setText(clubCard.getName());

        // Club Card - Number
        textView = (TextView) findViewById(R.id.my_hm_club_item_card_textview_number);
        textView.setText(Texts.get(mContext, "my.hm.club.item.card.club.card.title", clubCard.getNumber()));

        // Club Card - Validity Period
        textView = (TextView) findViewById(R.id.my_hm_club_item_card_textview_validity_period);
        textView.setText(Texts.get(mContext, "my.hm.club.item.card.validity.period", clubCard.getIssueDate(), clubCard.getExpirationDate()));

        // Order extra card
        boolean isClubCardOrderingPropertyEnabled = Boolean.parseBoolean(
                HMProperties.getProperty(mContext, mContext.getString(R.string.property_classic_club_registration_enabled))
        );
        TextView clubCardExtraCardTextView = (TextView) findViewById(R.id.my_hm_club_item_card_textview_extra_card);
        View clubCardMoreArrow = findViewById(R.id.my_hm_club_item_card_more_arrow);
        // Both branches set the text and the arrow visibility, so a later populate with a changed
        // property replaces the earlier state.
        if (isClubCardOrderingPropertyEnabled) {
            // Set "Order extra card" text
            clubCardExtraCardTextView.setText(Texts.get(mContext, "my.hm.club.item.card.order.text"));
            // Display the arrow
            clubCardMoreArrow.setVisibility(View.VISIBLE);
        } else {
            // Replace "Order extra card" with "Contact"
            clubCardExtraCardTextView.setText(Texts.get(mContext, "myhm.account.lost.clubcard.contact"));
            // Hide the arrow
            clubCardMoreArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the pressed state for the layout
     */
    private void setPressedState() {
        mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_pressed);
        mBackground.setPadding(0, mPadding, 0, mPadding);
    }

    /**
     * Resets the pressed state for the layout
     */
    public void resetPressedState() {
        // Restores the normal drawable, then sets the padding again so the content spacing stays
        // the same.
        mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_normal);
        mBackground.setPadding(0, mPadding, 0, mPadding);
    }
}
