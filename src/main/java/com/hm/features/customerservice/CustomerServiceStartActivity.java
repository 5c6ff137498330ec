/*
 * Shows the customer-service start list. onCreate sets up the ListView with a layout animation and
 * calls loadItems. loadItems fetches CSElement items on a background thread and gives them to the
 * private Adapter on the UI thread. The parser's result code decides the outcome: 1 or 2 with
 * items fills the list, 1 or 2 without items shows the parser error if there is one, 0 shows a
 * popup that finishes the activity, and 2 also shows a warning. reload repeats the same load.
 * onResume resets each laid-out row to its released look and posts a page-view metric.
 */
package com.hm.features.customerservice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class CustomerServiceStartActivity extends HMActivity {

    /**
     * ===============================================================
     * GLOBAL VARIABLES
     * ===============================================================
     */

    private Context mContext;
    /**
     * Rows in this list are CustomerServiceStartItem views; onResume and the adapter both cast to
     * that type.
     */
    private ListView mListView;

    /**
     * ===============================================================
     * CONSTRUCTOR
     * ===============================================================
     */

    public CustomerServiceStartActivity() {
        super(R.id.cs_start_page_main_menu_bar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_start_page);

        mContext = getApplicationContext();

        setupLoadingSpinner(R.id.cs_start_page_imageview_spinner);

        mListView = (ListView) findViewById(R.id.cs_start_page_listview_list);

        // The animation plays as the list lays out its rows, so rows animate in once the adapter
        // is set.
        final LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this,
                R.anim.list_layout_controller);

        mListView.setLayoutAnimation(lac);

        loadItems();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // "Reset" button states
        final int nbrChildren = mListView.getChildCount();
        for (int i = 0; i < nbrChildren; i++) {
            ((CustomerServiceStartItem) mListView.getChildAt(i)).showReleased();
        }

        // START METRICS CONFIG
        Metrics.post(Metrics.Event.CUSTOMER_SERVICE_START_PV);
        // END METRICS CONFIG
    }

    private void loadItems() {
        showLoadingSpinner();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The SuperParser does the fetch and returns a result code, while csParser
                // collects the elements and any error.
                SuperParser parser = SuperParserFactory.create();
                CSParser csParser = new CSParser();

                int result = parser.getData(mContext, WebService.Service.CUSTOMER_SERVICE,
                        csParser);
                final HMError error = csParser.getError();

                // Hidden before the result is examined, so the spinner goes away in every outcome.
                hideLoadingSpinner();

                // Codes 1 and 2 both mean data may be present; any code other than 0, 1 or 2 shows
                // nothing.
                if (result == 1 || result == 2) {
                    final ArrayList<CSElement> items = csParser.getCSElements();
                    if (items != null && items.size() > 0) {
                        
                        // Update UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is copied into an array once; the adapter reads only
                                // that array.
                                mListView.setAdapter(new Adapter(items.toArray(new CSElement[items
                                        .size()])));
                            }
                        });
                    } else if (error != null) {
                        // With no items and no error, nothing is shown and the list stays empty.
                        ErrorDialog.showSmartErrorDialog(CustomerServiceStartActivity.this, error,
                                true);
                    }
                } else if (result == 0) {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(CustomerServiceStartActivity.this);
                }

                // This is not an else branch: result 2 with items shows both the list and the
                // warning dialog.
                if (result == 2) {
                    ErrorDialog.showErrorDialog(CustomerServiceStartActivity.this,
                            HMWarning.getMessage(mContext), null);
                }
            }
        }).start();
    }

    @Override
    protected void reload() {
        // Runs the whole fetch again: the spinner is shown and, on success, a new adapter replaces
        // the old one.
        loadItems();
    }

    /**
     * ===============================================================
     * ADAPTER
     * ===============================================================
     */

    private class Adapter extends BaseAdapter {

        /**
         * =============================================================
         * GLOBAL VARIABLES
         * ===============================================================
         */

        private CSElement[] mItems;

        /**
         * =============================================================
         * CONSTRUCTOR
         * ===============================================================
         */

        public Adapter(CSElement[] items) {
            // Keeps the array it is given; getCount and getView index into it directly.
            mItems = items;
        }

        /**
         * ===============================================================
         * ADAPTER METHODS
         * ===============================================================
         */

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since elements have no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;

            // A recycled row is reused; otherwise a new one is inflated with no parent. Either way
            // it is rebound below, so a recycled row shows the element at its new position.
            if (ret == null) {
                ret = LayoutInflater.from(mContext).inflate(R.layout.cs_start_page_item, null);
            }

            ((CustomerServiceStartItem) ret).setStartPageItem(mItems[position]);

            return ret;
        }
    }
}
