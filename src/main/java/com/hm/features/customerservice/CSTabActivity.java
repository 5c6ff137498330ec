/*
 * Hosts customer-service content in a TabHost whose tabs each start CSActivity with a list of
 * CSElement objects. onCreate chooses from the EXTRA_CSELEMENTS list. If the list is missing or
 * empty, the "extra_link_tail" extra is taken as a path and fetched on a background thread by
 * getDataFromCode, which adds one hidden tab on the UI thread. If it is a lone type 1 element, or
 * its first element is not type 1, one hidden tab is added. Otherwise a visible tab is added for
 * each type 1 element among the first MAX_TABS. A back key press first tries to close the main
 * menu bar.
 */
package com.hm.features.customerservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMTabActivity;
import com.hm.mainmenu.MainMenuBar;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.Locale;

public class CSTabActivity extends HMTabActivity {

    public static final String EXTRA_CSELEMENTS = "extra_cselements";
    public static final String EXTRA_PAGE_TILE = "extra_page_title";
    public static final String EXTRA_PAGE_NAME = "extra_page_name";

    /**
     * Only the first three elements are examined. A fourth type 1 element gets no tab, and a
     * non-type-1 element among the first three uses up a slot without giving a tab.
     */
    private static final int MAX_TABS = 3;

    private Context mContext;

    public CSTabActivity() {
        // The same menu bar id is looked up again in dispatchKeyEvent.
        super(R.id.cs_tabs_main_menu_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        
        setContentView(R.layout.cs_tabs);

        // Setup loading spinner
        setupLoadingSpinner(R.id.cs_tabs_imageview_spinner);

        // Unchecked cast; the value is null when the extra is not set, which falls into the
        // link-tail branch below.
        ArrayList<CSElement> elements = (ArrayList<CSElement>) this.getIntent()
                .getSerializableExtra(EXTRA_CSELEMENTS);

        // With no elements passed, the link tail from the Intent is the only source of content.
        if (elements == null || elements.size() == 0) { // APP DEEP LINKING CASE
            final String linkTail = getIntent().getStringExtra("extra_link_tail");
            if (linkTail == null || linkTail.length() == 0) {
                // There is nothing to load. The popup finishes the activity, and the return skips
                // the page-title step.
                ErrorDialog.showNoConnectionToServerPopupAndFinish(CSTabActivity.this);
                return;
            }
            // Same value as linkTail, already known to be non-empty here.
            String code = getIntent().getStringExtra("extra_link_tail");
            // Hiding the tab strip and removing padding makes the single tab fill the content area
            // like a plain page.
            getTabWidget().setVisibility(View.GONE);
            getTabHost().getTabContentView().setPadding(0, 0, 0, 0);
            // Returns at once. The tab and the element-based title are added later on the UI
            // thread, so the title code below may run first.
            getDataFromCode(code);
        }

        // A SINGLE TAB, OR A PAGE NOT STARTING WITH A TAB, IS SHOWN AS ONLY 1 VIEW
        else if ((elements.size() == 1 && elements.get(0).getType() == 1)
                || elements.get(0).getType() != 1) {
            // Trace: [type1] takes this branch with that element's children, [type3, type1] takes
            // it with the whole list, and [type1, type1] goes to the multi-tab branch.
            // elements.get(0) cannot fail here because the list is non-empty.
            final Intent intent = new Intent(mContext, CSActivity.class);
            // A lone type 1 element supplies its children as the page and its name as the page id.
            // Otherwise the whole list is shown under the EXTRA_PAGE_NAME id.
            if (elements.size() == 1 && elements.get(0).getType() == 1) {
                intent.putExtra(CSActivity.EXTRA_CSELEMENT, elements.get(0).getChildren());
                intent.putExtra(CSActivity.EXTRA_CS_PAGE_ID, elements.get(0).getName());
            } else {
                intent.putExtra(CSActivity.EXTRA_CSELEMENT, elements);
                intent.putExtra(CSActivity.EXTRA_CS_PAGE_ID,
                        getIntent().getStringExtra(EXTRA_PAGE_NAME));
            }
            // The "SingleTab" name and empty label are never seen, because the tab strip is hidden
            // next.
            createTab("SingleTab", "", intent);
            getTabWidget().setVisibility(View.GONE);
            getTabHost().getTabContentView().setPadding(0, 0, 0, 0);
        } else {
            // For example, 5 elements give size 3 and 2 elements give size 2.
            final int size = Math.min(elements.size(), MAX_TABS);
            for (int i = 0; i < size; i++) {
                CSElement e = elements.get(i);
                if (e.getType() == 1) {
                    final Intent intent = new Intent(mContext, CSActivity.class);
                    intent.putExtra(CSActivity.EXTRA_CSELEMENT, e.getChildren());
                    intent.putExtra(CSActivity.EXTRA_CS_PAGE_ID, e.getName());
                    createTab(e.getName(), e.getLabel(), intent);
                }
            }
        }

        final TextView pageTitleView = (TextView) findViewById(R.id.cs_tabs_textview_page_title);
        // The title is upper-cased in the default locale and left unchanged when absent. In the
        // link-tail case it is replaced once data arrives.
        final String pageTitle = getIntent().getStringExtra(EXTRA_PAGE_TILE);
        if (pageTitle != null) {
            pageTitleView.setText(pageTitle.toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Does the network fetch off the UI thread and touches views only inside runOnUiThread. The
     * spinner is shown first, so both outcomes in the callback hide it.
     */
    private void getDataFromCode(String code) {
        // Show loading spinner
        showLoadingSpinner();
        // Verify code was received
        if (code == null || code.length() == 0) {
            ErrorDialog.showGeneralErrorDialog(CSTabActivity.this, true);
            return;
        }
        // Remove a leading "/" if present
        final String fPath;
        // Only one leading slash is removed: "/abc" becomes "abc", and "//abc" becomes "/abc".
        if (code.startsWith("/")) {
            fPath = code.substring(1);
        } else {
            fPath = code;
        }
        // Now retrieve data
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Retrieve data from the server
                CSParser parser = new CSParser();
                // Blocks this worker thread. The returned code is not used; success is judged only
                // by whether the parser produced elements.
                SuperParserFactory.create().getData(getApplicationContext(),
                        WebService.Service.CUSTOMER_SERVICE_SECTION, parser, fPath);
                final ArrayList<CSElement> elements = parser.getCSElements();

                // Add single tab to this activity
                CSTabActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // An empty or null result shows an error instead of a tab.
                        if (elements == null || elements.isEmpty()) {
                            hideLoadingSpinner();
                            ErrorDialog.showGeneralErrorDialog(CSTabActivity.this, true);
                            return;
                        }
                        final Intent intent = new Intent(mContext, CSActivity.class);
                        // As in the lone-tab case, only the first element is used: its children
                        // become the page and its name the page id.
                        intent.putExtra(CSActivity.EXTRA_CSELEMENT, elements.get(0).getChildren());
                        intent.putExtra(CSActivity.EXTRA_CS_PAGE_ID, elements.get(0).getName());
                        createTab("SingleTab", "", intent);

                        // Update the page title
                        TextView pageTitleView = (TextView) CSTabActivity.this
                                .findViewById(R.id.cs_tabs_textview_page_title);
                        // Overrides any title set from EXTRA_PAGE_TILE in onCreate.
                        pageTitleView.setText(elements.get(0).getName()
                                .toUpperCase(Locale.getDefault()));
                        hideLoadingSpinner();
                    }
                });
            }
        }).start();
    }

    private void createTab(String name, String label, Intent intent) {

        // The tab indicator reuses the inspiration_tab layout, inflated with no parent; only its
        // text is changed per tab.
        View tabView = getLayoutInflater().inflate(R.layout.inspiration_tab, null);
        TextView tabTitle = (TextView) tabView.findViewById(R.id.inspiration_tab_button);
        tabTitle.setText(label);

        final TabHost tabHost = getTabHost();
        // Each tab's content is an activity started from the given Intent.
        TabHost.TabSpec ts = tabHost.newTabSpec(name).setIndicator(tabView).setContent(intent);
        tabHost.addTab(ts);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back-key down, the result of closeMainMenu decides whether the event is consumed.
        // Default handling, which can finish the activity, runs only when it returns false.
        // Back-key up and all other keys go straight to super.
        boolean ret = false;

        // If the back key has been pressed and the main menu is open, close it
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            MainMenuBar mainMenu = (MainMenuBar) findViewById(R.id.cs_tabs_main_menu_bar);
            ret = mainMenu.closeMainMenu();
        }

        if (!ret) {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

}
