/*
 * Shows bonus details from the BonusRow list passed in the intent, and closes the screen when that
 * list is missing. Each row's name is compared with two localized labels. A regular or gold match
 * reveals its section and fills in the title, the value and the amount left to the next check. The
 * total text comes from the static accumulated-purchases value, and a page view is posted at the
 * end.
 */
package com.hm.features.myhm.club.bonus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.metrics.Metrics;
import com.hm.text.Texts;

import java.util.ArrayList;

/**
 * Activity for details about the bonuses
 * 
 * 
 */

public class BonusDetailsActivity
    extends HMActivity
{

    /**
     * The caller must put an ArrayList of BonusRow under this key, because onCreate casts the
     * serializable extra to that type.
     */
    public static final String EXTRA_BONUS_ROWS = "extra_bonus_rows";

    public BonusDetailsActivity()
    {
        super(R.id.my_hm_club_details_bonus_main_menu_bar, false);
    }

    /**
     * The cast from the serializable extra to a generic list cannot be checked at runtime, hence
     * the suppression.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_hm_club_details_bonus);

        ArrayList<BonusRow> bonusRows = (ArrayList<BonusRow>) getIntent().getSerializableExtra(EXTRA_BONUS_ROWS);
        // finish does not end onCreate, so the else branch is what keeps the code from reading a
        // null list.
        if (bonusRows == null)
        {
            finish();
        }
        else
        {
            for (BonusRow bonusRow : bonusRows)
            {
                // Matching goes by the displayed name, not by a type field, so a row whose name
                // equals neither localized label leaves both sections unchanged.
                String bonusType = bonusRow.getName();

                // Regular bonus
                if (bonusType.equals(Texts.get(getApplicationContext(), "my.hm.club.item.bonus.regular.bonus")))
                {
                    findViewById(R.id.my_hm_club_details_bonus_layout_regular_bonus).setVisibility(View.VISIBLE);
                    TextView regularBonusTitleText =
                        (TextView) findViewById(R.id.my_hm_club_details_bonus_textview_regular_bonus_title);
                    regularBonusTitleText.setText(Texts.get(getApplicationContext(),
                        "my.hm.club.item.bonus.current.bonus.status.title", bonusType));
                    TextView regularBonusValueText =
                        (TextView) findViewById(R.id.my_hm_club_details_bonus_textview_regular_bonus_value);
                    regularBonusValueText.setText(bonusRow.getValue());
                    // The divider and the next-check line are shown only for a matched row.
                    findViewById(R.id.my_hm_club_details_bonus_view_divider_regular_bonus)
                        .setVisibility(View.VISIBLE);
                    TextView regularBonusNextCheckText =
                        (TextView) findViewById(R.id.my_hm_club_details_bonus_textview_regular_bonus_next_check);
                    regularBonusNextCheckText.setVisibility(View.VISIBLE);
                    regularBonusNextCheckText.setText(Texts.get(getApplicationContext(),
                        "my.hm.club.details.bonus.next.check", bonusRow.getAmountToNextCheck()));
                }

                // Gold bonus
                else if (bonusType.equals(Texts.get(getApplicationContext(), "my.hm.club.item.bonus.gold.bonus")))
                {
                    findViewById(R.id.my_hm_club_details_bonus_layout_gold_bonus).setVisibility(View.VISIBLE);
                    TextView goldBonusTitleText =
                        (TextView) findViewById(R.id.my_hm_club_details_bonus_textview_gold_bonus_title);
                    goldBonusTitleText.setText(Texts.get(getApplicationContext(),
                        "my.hm.club.item.bonus.current.bonus.status.title", bonusType));
                    TextView goldBonusValueText =
                        (TextView) findViewById(R.id.my_hm_club_details_bonus_textview_gold_bonus_value);
                    goldBonusValueText.setText(bonusRow.getValue());
                    findViewById(R.id.my_hm_club_details_bonus_view_divider_gold_bonus).setVisibility(View.VISIBLE);
                    TextView goldBonusNextCheckText =
                        (TextView) findViewById(R.id.my_hm_club_details_bonus_textview_gold_bonus_next_check);
                    goldBonusNextCheckText.setVisibility(View.VISIBLE);
                    goldBonusNextCheckText.setText(Texts.get(getApplicationContext(),
                        "my.hm.club.details.bonus.next.gold.check", bonusRow.getAmountToNextCheck()));
                }

                // The total is set inside the loop, once per row, always from the same static
                // value; an empty list never sets it, but the page view is still posted.
                TextView totalText = (TextView) findViewById(R.id.my_hm_club_details_bonus_textview_total);
                totalText.setText(Texts.get(getApplicationContext(), "my.hm.club.details.bonus.total",
                    BonusRow.getAccumulatedPurchases()));
            }
            // track page view
            Metrics.post(Metrics.Event.HM_CLUB_BONUS_PV);
        }
    }
}
