/*
 * Shows a list of help topics and opens a topic's page when a row is tapped. Topics come either as
 * a parcelable array in the fragment arguments or, when that array is absent or empty, from a
 * background customer-service request whose parsed tree is turned into HelpTopic objects. Both
 * paths end in finishOnCreate, which binds mHelpItems to the list, so mHelpItems must be filled
 * first. After a server load, a help topic URL in the arguments acts as a deep link: the matching
 * topic is opened and this screen finished instead of showing the list.
 */
package com.hm.features.customerservice.help;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.customerservice.CSElement;
import com.hm.features.customerservice.CSParser;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.WebviewURLBuilder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment representing the Help Overview section.
 * 
 */
public class HelpOverviewFragment extends HMFragment implements TealiumPage {

    public static final String EXTRA_HELP_TOPICS = "help_items_extra";
    public static final String HELP_TOPIC_URL = "help_topic_url";
    private HelpAdapter mAdapter;
    /**
     * Written by the background loader thread and read on the UI thread; the click listener
     * indexes into it by row position, so it must be the same array the adapter was given.
     */
    private HelpTopic[] mHelpItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearActionBarButtons();
        View view = inflater.inflate(R.layout.help_overview, container, false);

        // Get extras redirecting
        String redirectHelpTopicUrl = getArguments().getString(HELP_TOPIC_URL);
        // Arguments must be set before this view is created, since both reads go straight through
        // getArguments.
        Parcelable[] parcelables = getArguments().getParcelableArray(EXTRA_HELP_TOPICS);

        // Fill the listview
        if (parcelables == null || parcelables.length == 0) {
            DebugUtils.log("No help items was passed to the Help Overview Activity. Trying to get them from the server instead.");
            getDataFromServer(redirectHelpTopicUrl);
        } else {
            mHelpItems = new HelpTopic[parcelables.length];
            // The copy into a HelpTopic array checks each element's type, so every parcelable must
            // be a HelpTopic or an ArrayStoreException is thrown.
            System.arraycopy(parcelables, 0, mHelpItems, 0, parcelables.length);
            finishOnCreate(view);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void finishOnCreate(View view) {
        ListView helpOverviewListview = (ListView) view.findViewById(R.id.help_overview_listview_list);
        helpOverviewListview.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mActivity,
                R.anim.list_layout_controller));
        mAdapter =
                new HelpAdapter(mActivity, mHelpItems, new HelpAdapter.OnHelpItemClickedListener() {

                    @Override
                    public void onItemClicked(int position) {
                        openWebView(mHelpItems[position]);
                    }
                });
        helpOverviewListview.setAdapter(mAdapter);
        // The page view is tracked only here, so it is recorded once the list is shown and not
        // when a deep link skips the list.
        trackPageView();
    }

    /**
     * Runs the request on a background thread and reads the parsed result right after execute
     * returns, so execute blocks until parsing is done. Only the first top-level section is used;
     * an empty result gives an empty list.
     */
    private void getDataFromServer(final String url) {
        showLoadingSpinner();

        new Thread(new Runnable() {

            @Override
            public void run() {
                CSParser parser = new CSParser();
                new HmRequest.Builder(mActivity).get()
                        .service(WebService.Service.CUSTOMER_SERVICE_SECTION).serviceArguments("help").parser(parser)
                        .create().execute();
                ArrayList<CSElement> topLevelSections = parser.getCSElements();
                // An empty response yields zero topics, so the list is still set up, just empty.
                mHelpItems = topLevelSections.isEmpty() ? new HelpTopic[0]
                        : createHelpTopics(topLevelSections.get(0).getChildren());
                boolean handledDeepLink = false;
                if (!TextUtils.isEmpty(url)) {
                    for (HelpTopic helpTopic : mHelpItems) {
                        // Each topic whose URL equals the requested one is opened and finish is
                        // called, and the list is then never built.
                        if (helpTopic.getUrl().equals(url)) {
                            openWebView(helpTopic);
                            finish();
                            handledDeepLink = true;
                        }
                    }
                }

                if (!handledDeepLink) {
                    // View work has to run on the UI thread; getView can be null if the fragment's
                    // view was destroyed while the request ran, in which case the list is simply
                    // not built.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingSpinner();
                            View view = getView();
                            if (view != null) {
                                finishOnCreate(view);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private HelpTopic[] createHelpTopics(ArrayList<CSElement> topicElements) {
        HelpTopic[] helpTopics = new HelpTopic[topicElements.size()];
        for (int i = 0; i < helpTopics.length; i++) {
            CSElement topicElement = topicElements.get(i);
            // The FAQ URL is one of the children, of type 3
            String faqUrl = null;
            if (topicElement.getChildren() != null) {
                // Only the first child of TYPE_LINK is used; with no such child faqUrl stays null,
                // which later keeps HelpSectionFragment from adding its FAQ button.
                if (topicElement.getChildren().size() > 0) {
                    for (CSElement element : topicElement.getChildren()) {
                        if (element.getType() == CSElement.TYPE_LINK) {
                            faqUrl = element.getLink();
                            break;
                        }
                    }
                }
            }
            // The element's label becomes the title, its name the section id and its own link the
            // topic URL.
            helpTopics[i] =
                    new HelpTopic(topicElement.getLabel(), topicElement.getName(), topicElement.getLink(),
                            faqUrl);
        }
        return helpTopics;
    }

    public void trackPageView() {
        TealiumPageView teaTrackable = new TealiumPageView();
        teaTrackable.setPageCategory("CUSTOMER_SERVICE");
        teaTrackable.setPageId("CS FAQ About hm.com");
        TealiumUtil.trackPageView(teaTrackable);
    }

    public void openWebView(HelpTopic helpTopic) {
        String url = WebviewURLBuilder.buildWebviewUrl(mActivity, helpTopic.getUrl(), true);
        Bundle b = new Bundle();
        b.putString("com.hm.app.hmwebviewactivity.extra_url", url);
        b.putString("com.hm.app.hmwebviewactivity.extra_title", helpTopic.getTitle());
        // The topic itself travels along so HelpSectionFragment can read its title and FAQ URL.
        b.putParcelable(HelpSectionFragment.EXTRA_HELP_TOPIC, helpTopic);
        Router.gotoLink(getString(R.string.router_link_help_section), b, mActivity);
    }

}
