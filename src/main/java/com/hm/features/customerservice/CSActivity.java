/*
 * Shows one customer-service page built from the ArrayList of CSElement objects in the starting
 * Intent's EXTRA_CSELEMENT extra, with one CSElementView per element. onCreate builds the views
 * once. onResume runs on every return to the page: it resets pressed state, re-enables CSElement
 * touch and posts a page-view metric keyed by EXTRA_CS_PAGE_ID. With no element list the page
 * stays empty, but the metric is still posted.
 */
package com.hm.features.customerservice;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.metrics.Metrics;

import java.util.ArrayList;

public class CSActivity extends HMActivity {

    public static final String EXTRA_CS_PAGE_ID = "extra_page_id";
    public static final String EXTRA_CSELEMENT = "extra_cselement";

    private Context mContext;

    private ArrayList<CSElement> mElements;

    public CSActivity() {
        super(-1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cs_page);

        mContext = getApplicationContext();

        // The cast is unchecked, so the sender must store an ArrayList of CSElement here, as
        // CSTabActivity does.
        mElements = (ArrayList<CSElement>) getIntent().getSerializableExtra(EXTRA_CSELEMENT);

        if (mElements != null) {
            createPage();
        }
    }

    private void createPage() {
        ViewGroup container = (ViewGroup) findViewById(R.id.cs_page_layout_content);

        // Only top-level elements and the direct children of type 2 elements get views; deeper
        // descendants are not shown. Each type 2 element's children are placed right after it, in
        // list order.
        for (CSElement e : mElements) {
            // Put all elements except those of type 1 in the layout
            if (e.getType() != 1) {
                container.addView(new CSElementView(mContext, e));
                // If the element is of type 2 create all its children views
                // and add them
                if (e.getType() == 2) {
                    ArrayList<CSElement> children = e.getChildren();
                    if (children != null) {
                        for (CSElement c : children) {
                            container.addView(new CSElementView(mContext, c));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mElements != null) {
            // Reset the pressed state of the elements
            for (CSElement e : mElements) {
                // Only type 3 elements are reset themselves; for type 2 only the children are
                // reset, and type 1 elements are left as they are.
                switch (e.getType()) {
                    case 3:
                        // Reset the element itself
                        e.resetPressedState(mContext);
                        break;
                    case 2:
                        // Reset all its children
                        ArrayList<CSElement> children = e.getChildren();
                        if (children != null) {
                            for (CSElement c : children) {
                                c.resetPressedState(mContext);
                            }
                        }
                        break;
                }
            }
        }

        // Called on every resume, even when no elements were passed.
        CSElement.enableTouch();
        // START METRICS CONFIG
        final String pageId = getIntent().getStringExtra(EXTRA_CS_PAGE_ID);
        // pageId is null when the extra is absent and is passed as both metric arguments.
        Metrics.post(Metrics.Event.CONTACT_PV, pageId, pageId);
        // END METRICS CONFIG
    }
}
