/*
 * Full-screen view of the user's stored club card, showing its barcode and formatted number under
 * a toolbar whose up button closes the screen. onCreate inflates the layout, then sets up the
 * action bar and the card. With no stored card the activity finishes at once. Every exit path goes
 * through finish, which swaps in a slide-down exit animation.
 */
package com.hm.features.transition;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.text.Texts;
import com.hm.widget.BarcodeView;
import com.hm.widget.ClubCardView;

public class ClubCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transition_clubcard);
        setupActionBar();
        setupClubCard();
    }

    private void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(Texts.get(this, "club.main.card.title"));
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void setupClubCard() {
        String cardNumber = ClubCardStorage.getClubCard(this);
        if (cardNumber == null) {
            // No card we should not be in this screen anyway.
            finish();
        } else {
            View clubCardLayout = findViewById(R.id.club_card);
            // The card's container and background drawables are removed, and the layout is made
            // visible only after the barcode and number are filled in.
            removeBackground(clubCardLayout);
            BarcodeView barcode = (BarcodeView) findViewById(R.id.loyalty_imageview_card_barcode);
            barcode.setBarcode(cardNumber);
            TextView cardNumberView = (TextView) findViewById(R.id.loyalty_textivew_card_number);
            cardNumberView.setText(ClubCardView.getFluffedCardNumber(cardNumber));
            clubCardLayout.setVisibility(View.VISIBLE);
        }
    }

    private void removeBackground(View clubCardLayout) {
        clubCardLayout.findViewById(R.id.loyalty_layout_card_container).setBackground(null);
        clubCardLayout.findViewById(R.id.loyalty_layout_card_background).setBackground(null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // do_nothing for the incoming screen and slide_out_down for this one; it is called right
        // after super.finish so it applies to this exit.
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_down);
    }
}
