/*
 * Shows a detail screen for the bonus rows handed in through the fragment arguments. onCreateView
 * inflates the layout, reads the serialized list and passes it to populate. populate compares each
 * row's name with two localized labels and fills either the regular or the gold section; a row
 * that matches neither label is skipped. It then writes the total from the static value shared by
 * all BonusRow objects and reports a Tealium page view. mContext is set in onCreate, which the
 * fragment lifecycle runs before onCreateView, so every text lookup here has a context.
 */
package com.hm.features.myhm.club.bonus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.text.Texts;

import java.util.ArrayList;

public class BonusDetailsFragment extends HMFragment implements TealiumPage {

    /**
     * Argument key under which callers store a serializable ArrayList of BonusRow; onCreateView
     * reads it back with this same key.
     */
    public static final String EXTRA_BONUS_ROWS = "extra_bonus_rows";

    /**
     * Page id and category that populateTotal sends with the page view once the total has been
     * written.
     */
    private static final String PAGE_ID = "My H&M Club : My Bonus";
    private static final String PAGE_CATEGORY = "MY_HM";

    /**
     * Application context of the hosting activity, set in onCreate and used for every Texts lookup
     * in the populate methods.
     */
    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    /**
     * The cast assumes the host is an AppCompatActivity with a support action bar; custom action
     * bar content is switched off for this screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);

        /* Inflate the activity view
         */

        View view = inflater.inflate(R.layout.my_hm_club_details_bonus, container, false);

        // getSerializable returns a plain Serializable, so this cast is unchecked; a list holding
        // another element type would fail only later, when a row is read as BonusRow.
        @SuppressWarnings("unchecked")
        ArrayList<BonusRow> bonusRows = (ArrayList<BonusRow>) getArguments().getSerializable(EXTRA_BONUS_ROWS);
        if (bonusRows == null) {
            // Close the fragment if no bonus rows were passed.

            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
            // Returning null gives the fragment no view while finishFragment closes it, so
            // nothing below runs without rows.
            return null;
        }

        populate(view, bonusRows);
        return view;
    }

    /**
     * Populates the layout with data
     */
    private void populate(View view, final ArrayList<BonusRow> bonusRows) {

        // Rows are matched by display name, so the order of the list does not matter; if two rows
        // resolve to the same section, the later row overwrites the earlier one's texts.
        for (BonusRow bonusReward : bonusRows) {

            String name = bonusReward.getName();
            // A row whose name is null makes equals throw here, because the row's name is the
            // receiver.
            if (name.equals(Texts.get(mContext, "my.hm.club.item.bonus.regular.bonus"))) {
                populateRegularBonusRow(view, bonusReward);
            }
            else if (name.equals(Texts.get(mContext, "my.hm.club.item.bonus.gold.bonus"))) {
                populateGoldBonusRow(view, bonusReward);
            }
        }

        // Once for the whole list, so the total shows and one page view is tracked even with no rows.
        populateTotal(view);
    }
    
    /**
     * Populate the Regular Bonus part of the activity
     */
    private void populateRegularBonusRow(View view, BonusRow bonusReward) {

        /* Show views
         */
        View layout = view.findViewById(R.id.my_hm_club_details_bonus_layout_regular_bonus);
        // A section's layout is made visible only when a row with the matching name exists.
        layout.setVisibility(View.VISIBLE);

        /* Populate
         */

        // Regular Bonus - Name/Title
        TextView textView = (TextView) view.findViewById(R.id.my_hm_club_details_bonus_textview_regular_bonus_title);
        textView.setText(Texts.get(mContext, "my.hm.club.item.bonus.current.bonus.status.title", bonusReward.getName()));

        // Regular Bonus - Value
        textView = (TextView) view.findViewById(R.id.my_hm_club_details_bonus_textview_regular_bonus_value);
        textView.setText(bonusReward.getValue());


        /* Structure
         */
        View viewDivider = view.findViewById(R.id.my_hm_club_details_bonus_view_divider_regular_bonus);
        viewDivider.setVisibility(View.VISIBLE);


        // Next Bonus Check
        textView = (TextView) view.findViewById(R.id.my_hm_club_details_bonus_textview_regular_bonus_next_check);
        textView.setVisibility(View.VISIBLE);
        // The amount to the next check is placed into the regular next-check template and the text
        // view is made visible.
        textView.setText(Texts.get(mContext, "my.hm.club.details.bonus.next.check", bonusReward.getAmountToNextCheck()));

    }

    
    /**
     * Populate the Gold Bonus part of the activitiy
     */
    private void populateGoldBonusRow(View view, BonusRow bonusReward) {

        /* Show views
         */
        View layout = view.findViewById(R.id.my_hm_club_details_bonus_layout_gold_bonus);
        layout.setVisibility(View.VISIBLE);

        /* Populate
         */

        // Gold Bonus - Name/Title
        TextView textView = (TextView) view.findViewById(R.id.my_hm_club_details_bonus_textview_gold_bonus_title);
        textView.setText(Texts.get(mContext, "my.hm.club.item.bonus.current.bonus.status.title", bonusReward.getName()));

        // Gold Bonus - Value
        textView = (TextView) view.findViewById(R.id.my_hm_club_details_bonus_textview_gold_bonus_value);
        textView.setText(bonusReward.getValue());


        /* Structure
         */
        View viewDivider = view.findViewById(R.id.my_hm_club_details_bonus_view_divider_gold_bonus);
        viewDivider.setVisibility(View.VISIBLE);


        // Next Bonus Check
        textView = (TextView) view.findViewById(R.id.my_hm_club_details_bonus_textview_gold_bonus_next_check);
        textView.setVisibility(View.VISIBLE);
        // Same steps as the regular section, except that the gold next-check template key is used.
        textView.setText(Texts.get(mContext, "my.hm.club.details.bonus.next.gold.check", bonusReward.getAmountToNextCheck()));

    }

    /**
     * Populates the total
     */
    private void populateTotal(View view) {

        // Populate
        TextView total = (TextView) view.findViewById(R.id.my_hm_club_details_bonus_textview_total);
        // The total comes from the static accumulated-purchases value shared by every BonusRow,
        // not from any row in the list; if it was never set, null is passed into the template.
        total.setText(Texts.get(mContext, "my.hm.club.details.bonus.total", BonusRow.getAccumulatedPurchases()));

        // Track
        trackPageView(PAGE_ID, PAGE_CATEGORY);
    }

	/**
	 * Builds a page view from the given id and category and hands it to TealiumUtil; populateTotal
	 * calls it with this fragment's constants.
	 */
	@Override
	public void trackPageView(String pageId, String pageCategory) {
		TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageId(pageId);
        tealiumPageView.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(tealiumPageView);
	}
}
