/*
 * Displays one help topic in the shared web view screen and, when the topic has a FAQ URL, appends
 * a bar whose button opens that FAQ in a separate web view titled with the topic. For FAQ URLs
 * containing hm-club the bar is also tracked: it is hidden when the page follows a link and shown
 * again when back navigation returns to the starting page, with stepsFromStart counting the link
 * depth between doUrlLoading and handleBack.
 */
package com.hm.features.customerservice.help;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMWebViewFragment;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;

import java.net.URI;

/**
 * Fragment representing the Help Section section.
 * 
 */
public class HelpSectionFragment extends HMWebViewFragment {

    public static final String EXTRA_HELP_TOPIC = "help_topic_extra";
    private static final String HM_APP_CALL = "hm-app://";
    private static final String HM_CLUB = "hm-club";

    private HelpTopic mTopic;
    /**
     * Link depth below the topic page; only changed while mFaqBottomBar is set.
     */
    private int stepsFromStart = 0;
    private View mFaqBottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Retrieve the argument
        mTopic = (HelpTopic) getArguments().getParcelable(EXTRA_HELP_TOPIC);

        // Set the bottom FAQ button
        if (mTopic.getFaqUrl() != null) {
            setupFaqButton(view);
        }

        return view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    @Override
    protected void doUrlLoading(WebView view, URI uri) {
        super.doUrlLoading(view, uri);

        // Show it only at the first level
        if (mFaqBottomBar != null && !uri.toString().startsWith(HM_APP_CALL)) {
            mFaqBottomBar.setVisibility(View.GONE);
            stepsFromStart++;
        }
    }

    private void setupFaqButton(View view) {
        // Inflate the FAQ button and append it to the web view container
        View toBeInflated =
                LayoutInflater.from(getActivity()).inflate(R.layout.help_section_faq_button, null);

        LinearLayout mWebviewContainer =
                (LinearLayout) view.findViewById(R.id.hm_webview_layout_container);
        // The bar is added to the container before the button lookup below, since that lookup
        // searches the fragment's view tree.
        mWebviewContainer.addView(toBeInflated);

        // Save the bottom bar, to be hidden when clicking a link
        if (mTopic.getFaqUrl().contains(HM_CLUB)) {
            mFaqBottomBar = toBeInflated;

            // Add the animation
            LayoutTransition lt = new LayoutTransition();
            mWebviewContainer.setLayoutTransition(lt);
        }

        View faqButton = view.findViewById(R.id.help_section_faq_button_layout_button);
        faqButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = WebviewURLBuilder.buildWebviewUrl(getActivity(), mTopic.getFaqUrl(), true);
                Bundle b = new Bundle();
                b.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                b.putString("com.hm.app.hmwebviewactivity.extra_title",
                        Texts.get(getActivity(), "help.faq") + " - " + mTopic.getTitle());
                Router.gotoLink(getString(R.string.router_link_webview), b, getActivity());
            }

        });
        TextView sectionTitle =
                (TextView) faqButton.findViewById(R.id.help_section_faq_button_textview_section);
        sectionTitle.setText(mTopic.getTitle());
    }

    @Override
    public boolean handleBack() {
        if (mFaqBottomBar != null) {
            stepsFromStart--;

            // Each back press lowers the count; for example two link steps need two back presses
            // before the bar reappears, and the count goes below zero if back is pressed with no
            // steps taken.
            if (stepsFromStart <= 0) {
                mFaqBottomBar.setVisibility(View.VISIBLE);
            }
        }

        return super.handleBack();
    }

}
