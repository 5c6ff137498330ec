package com.hm.features.inspiration.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.HMPopdownWebViewActivity;
import com.hm.app.HMProperties;
import com.hm.mainmenu.MainMenuBar;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.SlidingTabLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The LifeActivity brings up an overview over a number of articles with a
 * slideViewPager containing tabs, one for each category. The tabs can let the
 * user access the category's subcategories through scrolling a sub category
 * line.
 * 
 */
public class LifeActivity extends HMActivity implements HMFragment.HMFragmentListener {

    /**
     * mState guards downloadCategories against a second concurrent download and showReloadScreen
     * against showing the error popup twice; STATE_RETRY is left only when a new download starts.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_RETRY = 2;

    private Context mContext;
    private TextView mTitleTextView;
    private SlidingTabLayout mSlidingTabs;
    private ViewPager mViewPager;
    private LifeFeedAdapter mFeedAdapter;
    private ImageButton mInfoButton;
    /**
     * Stays null until the navigation data has loaded; the info button is enabled only once this
     * holds a value.
     */
    private String mAboutContactUrl = null;
    /**
     * Set on the first click and cleared when the window regains focus, so repeated taps before
     * the popdown activity appears start it only once.
     */
    private boolean mInfoButtonClicked = false;

    private int mState = STATE_IDLE;

    public LifeActivity() {
        super(R.id.life_main_menu_bar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // make sure to always call super
                                            // implementation first!
        setContentView(R.layout.life);
        // The application context is kept here; it is used for properties, texts and the info
        // button, not for dialogs, which get the activity itself.
        mContext = getApplicationContext();

        String hostName = HMProperties.getProperty(mContext, getString(R.string.property_life_hostname));
        // Without a backend host name nothing can be loaded, so the views below are never looked
        // up and downloadCategories never runs.
        if (hostName == null || "".equals(hostName)) {
            // We don't have the backend name (unexpected). Abort.
            ErrorDialog.showGeneralErrorDialog(LifeActivity.this, true);
            return;
        }

        mViewPager = (ViewPager) findViewById(R.id.life_view_pager);
        mTitleTextView = (TextView) findViewById(R.id.life_textview_title);
        mSlidingTabs = (SlidingTabLayout) findViewById(R.id.life_sliding_tabs);
        // we don't want the standard tab design
        mSlidingTabs.setDividerColors(getResources().getColor(R.color.general_divider));
        mSlidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.general_red));
        mSlidingTabs.setCustomTabView(R.layout.life_tab_header, R.id.life_text_view_category_name);

        setupLoadingSpinner(R.id.life_imageview_spinner);
        setupAboutContactButton();

        downloadCategories();
    }

    /**
     * This method downloads all category data, especially the title, the
     * category's titles and the corresponding suburls.
     */
    private void downloadCategories() {
        // A call while loading is ignored; calls in the idle or retry state start a new download.
        if (mState != STATE_LOADING) {
            mState = STATE_LOADING;
            showLoadingSpinner();
            // Start Threads in background
            final Thread backgroundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SuperParser superParser = SuperParserFactory.create();

                    // Following contains parsed stuff
                    final LifeNavigationParser parser = new LifeNavigationParser();

                    // Data retrieval from HTTP and parsing in background
                    // thread.
                    final int rc = superParser.getData(getApplicationContext(),
                            WebService.Service.LIFE_NAVIGATION, parser);

                    // Provide the resulting parsed data to the Fragment's
                    // UI-Thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (rc) {
                                case 1:
                                case 2:
                                    hideLoadingSpinner();
                                    updateViews(parser);
                                    // The state goes back to idle before showReloadScreen on
                                    // failure, because that method only acts from the idle state.
                                    mState = LifeActivity.STATE_IDLE;
                                    break;
                                default:
                                    mState = LifeActivity.STATE_IDLE;
                                    showReloadScreen();
                                    break;
                            }
                        }
                    });
                }
            });
            backgroundThread.start();
        }
    }

    /**
     * Updates all views with data retreived from the server.
     * 
     * @param parser
     *            The parser.
     */
    private void updateViews(LifeNavigationParser parser) {
        // Either the category list or the title may be null; each is applied only if present, yet
        // the UI is shown in any case.
        List<LifeCategory> categories = parser.getCategories();
        String title = parser.getTitle();
        mAboutContactUrl = WebviewURLBuilder.buildWebviewUrl(mContext, parser.getAboutContactUrl(), false);

        if (mAboutContactUrl != null) {
            mInfoButton.setEnabled(true);
        }
        if (categories != null) {
            addRootSubcategory(categories);
            setCategories(categories);
        }
        if (title != null && title.length() > 0) {
            mTitleTextView.setText(title);
        }
        showUi();
    }

    /**
     * Returns the parameters which have been sent to the Activity via its
     * intent.
     * 
     * @return The string array containing the parameters.
     */
    private String[] getStartArguments() {
        String argLine = getIntent().getStringExtra("extra_link_tail");
        // The link tail is split on "/"; for "x/cat/sub" the result is ["x", "cat", "sub"], where
        // index 1 is the category id and index 2 the optional sub-category id.
        return (argLine != null) ? argLine.split("/") : null;
    }

    /**
     * Adds the root category with all its corresponding articles as first
     * sub-category of all categories.
     * 
     * @param categories
     *            A list of LifeCategories whose sub-category lists get the
     *            root entry prepended.
     */
    private void addRootSubcategory(List<LifeCategory> categories) {
        // This changes the parsed lists in place, so it must run once per parse and before the
        // adapter is built from them.
        for (LifeCategory cat : categories) {
            List<LifeCategory> subCategories = cat.getSubCategories();
            // only add root subcategory if there are further sub-categories
            if (subCategories != null) {
                String title = Texts.get(mContext, "life.category.all");
                subCategories.add(0, new LifeCategory(title, title, cat.getUrl()));
            }
        }
    }

    /**
     * Sets the categories for display on the Life screen.
     * 
     * @param categories
     *            The category data.
     */
    private void setCategories(List<LifeCategory> categories) {
        mFeedAdapter = new LifeFeedAdapter(getSupportFragmentManager(), categories);
        String[] args = getStartArguments();
        // Stays -1 when no category id was passed, and in that case the pager keeps its first
        // page.
        int index = -1;
        if (args != null && args.length > 1) {
            String subcatId = null;
            if (args.length > 2) {
                subcatId = args[2];
            }

            String catId = args[1];
            index = mFeedAdapter.getIndexOf(catId);
            if (subcatId != null) {
                // setSubCategory gets whatever index getIndexOf returned for catId, even when no
                // category matched.
                mFeedAdapter.setSubCategory(index, subcatId);
            }
        }

        mViewPager.setAdapter(mFeedAdapter);
        // The tabs read their titles from the pager's adapter, so setAdapter must come before
        // setViewPager.
        mSlidingTabs.setViewPager(mViewPager);
        if (index >= 0) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Creates and configures the button for navigating to the page with all
     * about/contact information.
     */
    private void setupAboutContactButton() {
        mInfoButton = new ImageButton(mContext);
        mInfoButton.setFocusable(false);
        mInfoButton.setBackgroundDrawable(null);
        mInfoButton.setImageResource(R.drawable.general_menu_icon_info);

        // The first runnable shows the pressed background and the second clears it, both only
        // while no click is pending; the click listener opens the about/contact page.
        mInfoButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                if (!mInfoButtonClicked) {
                    mInfoButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
                }
            }
        }, null, new Runnable() {
            @Override
            public void run() {
                if (!mInfoButtonClicked) {
                    mInfoButton.setBackgroundDrawable(null);
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mInfoButtonClicked) {
                    mInfoButtonClicked = true;
                    Intent i = new Intent(mContext, HMPopdownWebViewActivity.class);
                    i.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_url", mAboutContactUrl);
                    i.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_icon_normal_resource_id",
                            R.drawable.general_menu_icon_info_normal);
                    startActivity(i);
                    // Used to revert the on press background resource
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mInfoButton.setBackgroundDrawable(null);
                                }
                            });

                        }
                    }, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
                }
            }
        }));

        // Disabled until the data was loaded
        mInfoButton.setEnabled(false);

        MainMenuBar actionBar = (MainMenuBar) findViewById(R.id.life_main_menu_bar);
        actionBar.addButton(mInfoButton);


    }

    /**
     * After the info button was clicked, enables or disables the menu bar
     * buttons according to the window focus, so double clicks don't open the
     * HMPopdownWebViewActivity more than once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While a click is pending, the menu bar buttons follow the window focus; once focus
        // returns the pending flag is cleared.
        if (mInfoButtonClicked) {
            MainMenuBar actionBar = (MainMenuBar) findViewById(R.id.life_main_menu_bar);
            actionBar.enableButtons(hasFocus, 0);
        }
        if (hasFocus) {
            mInfoButtonClicked = false;
        }
    }

    @Override
    protected void reload() {
        downloadCategories();
    }
    
    @Override
    public void onShowReloadScreen() {
        showReloadScreen();
    }

    /**
     * Shows the screen which notifies the user that the Service is not
     * available.
     */
    private void showReloadScreen() {
        // Only acts from the idle state, so a second failure report while the retry screen is up
        // does not open another popup.
        if (mState == STATE_IDLE) {
            mState = STATE_RETRY;
            hideLoadingSpinner();
            hideUi();
            ErrorDialog.showNoConnectionToServerPopup(LifeActivity.this);
        }
    }

    /**
     * Shows the UI in this activity.
     */
    private void showUi() {
        mViewPager.setVisibility(View.VISIBLE);
        mSlidingTabs.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the UI in this activity.
     */
    private void hideUi() {
        mViewPager.setVisibility(View.INVISIBLE);
        mSlidingTabs.setVisibility(View.INVISIBLE);
    }
}
