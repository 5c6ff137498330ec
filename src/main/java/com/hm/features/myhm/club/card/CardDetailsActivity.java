/*
 * Shows the club card passed in the intent: its name, its number inside a localized title, and a
 * validity period built from the issue and expiration dates. Two buttons open the web view, one on
 * the order-new-card page and one on the order-extra-card page. A missing card extra closes the
 * screen at once, with no page view posted.
 */
package com.hm.features.myhm.club.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMWebViewActivity;
import com.hm.metrics.Metrics;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;

/**
 * Activity for details about the card
 * 
 * 
 */
public class CardDetailsActivity
    extends HMActivity
{

    /**
     * The caller must put a serializable ClubCard under this key.
     */
    public static final String EXTRA_CLUB_CARD = "extra_club_card";

    /**
     * The application context is used for text lookup, URL building and the web view intents.
     */
    private Context mContext;

    public CardDetailsActivity()
    {
        super(R.id.my_hm_club_details_card_main_menu_bar, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        setContentView(R.layout.my_hm_club_details_card);

        ClubCard clubCard = (ClubCard) this.getIntent().getSerializableExtra(EXTRA_CLUB_CARD);
        // finish does not stop onCreate, so the else branch keeps the views from reading a null
        // card.
        if (clubCard == null)
        {
            finish();
        }
        else
        {
            TextView cardName = (TextView) findViewById(R.id.my_hm_club_details_card_textview_name);
            cardName.setText(clubCard.getName());

            TextView cardNumber = (TextView) findViewById(R.id.my_hm_club_details_card_textview_number);
            // Texts.get puts the card number, and below it the two dates, into localized
            // templates.
            cardNumber.setText(Texts.get(mContext, "my.hm.club.item.card.club.card.title", clubCard.getNumber()));

            TextView cardValidity = (TextView) findViewById(R.id.my_hm_club_details_card_textview_validity_period);
            cardValidity.setText(Texts.get(mContext, "my.hm.club.item.card.validity.period", clubCard.getIssueDate(),
                clubCard.getExpirationDate()));

            // The URL is built when the button is clicked, not when the screen is created. The web
            // view opens in landscape with the my-hm menu entry selected, and startActivity is
            // used because no result is read back.
            findViewById(R.id.my_hm_club_details_card_button_new_card).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String url =
                        WebviewURLBuilder.buildWebviewUrl(mContext,
                            R.string.property_webview_url_my_hm_club_order_new_card, true);
                    Intent i = new Intent(mContext, HMWebViewActivity.class);
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources()
                        .getInteger(R.raw.main_menu_index_my_hm));
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                    startActivity(i);

                }
            });

            // Same extras as the new-card button; only the URL property differs.
            findViewById(R.id.my_hm_club_details_card_button_extra_card).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String url =
                        WebviewURLBuilder.buildWebviewUrl(mContext,
                            R.string.property_webview_url_my_hm_club_order_extra_card, true);
                    Intent i = new Intent(mContext, HMWebViewActivity.class);
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources()
                        .getInteger(R.raw.main_menu_index_my_hm));
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                    startActivity(i);
                }
            });

            // Posted only when a card was present.
            Metrics.post(Metrics.Event.HM_CLUB_CARD_PV);
        }
    }
}
