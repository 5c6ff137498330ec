/*
 * Detail screen for one ClubCard passed as a fragment argument. onCreateView fills in the name,
 * number and validity period, wires two buttons and reports a page view. Each button builds a
 * webview URL from a string property and opens it through the router. If no card was passed, it
 * asks MainActivity to finish with a cancelled result and returns the inflated layout without
 * filling it or tracking.
 */
package com.hm.features.myhm.club.card;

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
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;

public class CardDetailsFragment extends HMFragment implements TealiumPage {

    /**
     * Argument key under which callers store the serializable ClubCard shown on this screen.
     */
    public static final String EXTRA_CLUB_CARD = "extra_club_card";

    private static final String PAGE_ID = "My H&M Club : H&M Club Card";
    private static final String PAGE_CATEGORY = "MY_HM";

    /**
     * Application context set in onCreate and used for text lookups, URL building and routing,
     * including inside the click listeners.
     */
    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);

        /* Inflate the activity view
         */

        View view = inflater.inflate(R.layout.my_hm_club_details_card, container, false);

        // The card arrives as a serialized argument, so a null result means the key was not set.
        ClubCard clubCard = (ClubCard) getArguments().getSerializable(EXTRA_CLUB_CARD);
        if (clubCard == null) {
            // Close the fragment if no club card was passed.

            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
            // The layout is returned unfilled, with no listeners and no page view.
            return view;
        }

        // Club Card - Name
        TextView textView = (TextView) view.findViewById(R.id.my_hm_club_details_card_textview_name);
        textView.setText(clubCard.getName());

        // Club Card - Number
        textView = (TextView) view.findViewById(R.id.my_hm_club_details_card_textview_number);
        textView.setText(Texts.get(mContext, "my.hm.club.item.card.club.card.title", clubCard.getNumber()));

        // Club Card - Validity Period
        textView = (TextView) view.findViewById(R.id.my_hm_club_details_card_textview_validity_period);
        // The template receives the issue date and then the expiration date, both as the stored
        // strings.
        textView.setText(Texts.get(mContext, "my.hm.club.item.card.validity.period", clubCard.getIssueDate(), clubCard.getExpirationDate()));

        // Club Card - New Card
        View button = view.findViewById(R.id.my_hm_club_details_card_button_new_card);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open predefined link to special webview

                String url = WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_webview_url_my_hm_club_order_new_card, true);
                openLink(url);
            }
        });

        // Club Card - Get Additional Card
        button = view.findViewById(R.id.my_hm_club_details_card_button_extra_card);
        // Same as the new-card button, except that the URL comes from the extra-card property.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open predefined link to special webview

                String url = WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_webview_url_my_hm_club_order_extra_card, true);
                openLink(url);
            }
        });

        // Track
        trackPageView(PAGE_ID, PAGE_CATEGORY);

        return view;
    }

    /**
     * Opens the link with the custom webview
     */
    private void openLink(String url) {

        // Extras use the webview activity's key names: the URL to load, plus a landscape flag that
        // is always true here.
        Bundle extras = new Bundle();
        extras.putString("com.hm.app.hmwebviewactivity.extra_url", url);
        extras.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);

        // The router resolves the webview link string and opens it with these extras.
        Router.gotoLink(getString(R.string.router_link_webview), extras, mContext);
    }

	/**
	 * Builds a page view from the given id and category and passes it to TealiumUtil; onCreateView
	 * calls it only once a card is present.
	 */
	@Override
	public void trackPageView(String pageId, String pageCategory) {
		TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageId(pageId);
        tealiumPageView.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(tealiumPageView);
	}
}
