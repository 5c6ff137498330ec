package com.hm.features.customerservice.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.features.customerservice.CSElement;
import com.hm.features.customerservice.CSParser;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.WebviewURLBuilder;

import java.util.ArrayList;
import java.util.Iterator;

/***************************************************************************************************
 * ___ H E L P   O V E R V I E W   A C T I V I T Y ______________________________________________ *
 *                                                                                                 *
 * Shows a list of available help items. The list is either given to this activity from the        *
 * previous or from the server if nothing was passed with the intent when it was created. This     *
 * makes it possible to use this activity from different locations in the app.                     *
 **************************************************************************************************/
public class HelpOverviewActivity extends HMActivity {
    //================================= C O N S T =================================================//

    public static final String EXTRA_HELP_TOPICS = "help_items_extra";

    //============================== M E M B E R S ================================================//

    private HelpAdapter mAdapter;
    /**
     * Holds the topics shown in the list and indexed by click position, so it must stay the same
     * array the adapter was built from.
     */
    private HelpTopic[] mHelpItems;

    //========================= A N D R O I D   O V E R R I D E S =================================//

    public HelpOverviewActivity() {
        super(R.id.help_overview_main_menu_bar, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_overview);


        Intent intent = getIntent();
        // Topics passed in the intent take priority; only a missing or empty array falls back to
        // the server.
        Parcelable[] items = intent.getParcelableArrayExtra(EXTRA_HELP_TOPICS);
        if (items != null && items.length != 0) {
            mHelpItems = new HelpTopic[items.length];
            // The array comes back as Parcelable[], so each element is copied into a HelpTopic[];
            // an element of any other type makes the copy throw ArrayStoreException.
            System.arraycopy(items, 0, mHelpItems, 0, items.length);
            finishOnCreate();
        } else {
            DebugUtils.log("No help items was passed to the Help Overview Activity. Trying to " +
                    "get them from the server instead.");
            getDataFromServer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clicks are re-enabled here after returning from a topic; the adapter is still null while
        // a server load is running.
        if (mAdapter != null) mAdapter.enableTouch();
    }

    //============================= H E L P E R   M E T H O D S ================================//

    private void finishOnCreate() {
        ListView list = (ListView) findViewById(R.id.help_overview_listview_list);

        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim
                .list_layout_controller);
        list.setLayoutAnimation(lac);

        // The listener reads mHelpItems at click time, so index must stay within the array handed
        // to the adapter.
        mAdapter = new HelpAdapter(getApplicationContext(), mHelpItems, new HelpAdapter
                .OnHelpItemClickedListener() {
            @Override
            public void onItemClicked(int index) {
                String url = WebviewURLBuilder.buildWebviewUrl(HelpOverviewActivity.this
                        .getApplicationContext(), mHelpItems[index].getUrl(), true);
                Intent intent = new Intent(getApplicationContext(), HelpSectionActivity.class);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_title", mHelpItems[index].getTitle());
                intent.putExtra(HelpSectionActivity.EXTRA_HELP_TOPIC, mHelpItems[index]);
                startActivity(intent);
            }
        });
        list.setAdapter(mAdapter);
    }

    /**
     * Network work runs on a background thread, and the list is built back on the UI thread once
     * the topics are ready.
     */
    private void getDataFromServer() {
        showLoadingSpinner();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CSParser parser = new CSParser();
                SuperParser superParser = SuperParserFactory.create();
                superParser.getData(getApplicationContext(), WebService.Service
                        .CUSTOMER_SERVICE_SECTION, parser, "help");
                // Only the first parsed element is used; its children are the help topics. An
                // empty result list gives an empty topic list.
                ArrayList<CSElement> elements = parser.getCSElements();
                // All the help items that was part of the parsed response from the server.
                mHelpItems = elements.isEmpty() ? new HelpTopic[0]
                        : createHelpTopics(elements.get(0).getChildren());

                // Views may only be touched on the UI thread, so the spinner is hidden and the
                // list built there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingSpinner();
                        finishOnCreate();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one topic per element in the same order, so list positions match the server order.
     */
    private HelpTopic[] createHelpTopics(ArrayList<CSElement> elements) {
        HelpTopic[] topics = new HelpTopic[elements.size()];
        for (int i=0; i<topics.length; i++) {
            CSElement e = elements.get(i);
            // Stays null when there is no child of type 3, and null is what hides the FAQ button
            // in HelpSectionActivity.
            String faqUrl = null;
            ArrayList<CSElement> children = e.getChildren();
            if (children != null && children.size() > 0) {
                // The first child of type 3 holds the FAQ link.
                for (CSElement c : children) {
                    if (c.getType() == 3) {
                        faqUrl = c.getLink();
                        break;
                    }
                }
            }
            topics[i] = new HelpTopic(e.getLabel(), e.getName(), e.getLink(), faqUrl);
        }
        return topics;
    }
}
