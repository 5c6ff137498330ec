package com.hm.features.inspiration.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.HMPopdownWebViewActivity;
import com.hm.app.HMProperties;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.serverlog.ServerLogger;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.SlidingTabLayout;

import java.util.List;

/**
 * Shows the Life articles. Has a horizontal menu with different categories
 * which the user can swipe. The menu categories are generated from a
 * navigation service.
 */
public class LifeFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {

    /**
     * Adapter for the pager's category pages.
     */
    private LifeFeedAdapter mFeedAdapter;

    /**
     * The current data loading state.
     */
    private int mState = STATE_IDLE;

    /**
     * Initial state when nothing has been done.
     */
    private static final int STATE_IDLE = 0;

    /**
     * While loading the categories.
     */
    private static final int STATE_LOADING = 1;

    /**
     * If the reload screen is shown.
     */
    private static final int STATE_RETRY = 2;

    /**
     * The ui elements.
     */
    private ViewPager mViewPager;

    /**
     * The ui elements.
     */
    private TextView mTitleTextView;

    /**
     * The ui elements.
     */
    private SlidingTabLayout mSlidingTabs;

    /**
     * A web link that points to an 'about us' page.
     */
    private String mAboutContactUrl = null;

    private ImageButton mInfoButton;
    private boolean mInfoButtonClicked = false;

    /**
     * Runs before onCreateView. A missing or empty life hostname only shows the general error
     * dialog; loading still goes ahead and may then fail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String lifeHost = HMProperties.getProperty(mActivity, getString(R.string.property_life_hostname));
        if (lifeHost == null || "".equals(lifeHost)) {
            ErrorDialog.showGeneralErrorDialog(mActivity, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and cleared in onDestroyView, so reload callbacks only reach the
        // fragment while its views exist.
        setOnReloadListener(this);

        View view = inflater.inflate(R.layout.life, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.life_view_pager);
        mTitleTextView = (TextView) view.findViewById(R.id.life_textview_title);
        mSlidingTabs = (SlidingTabLayout) view.findViewById(R.id.life_sliding_tabs);
        mSlidingTabs.setDividerColors(getResources().getColor(R.color.general_divider));
        mSlidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.general_red));
        // The custom tab view must be set before setViewPager in setCategories, because the tabs
        // are built from it at that point.
        mSlidingTabs.setCustomTabView(R.layout.life_tab_header, R.id.life_text_view_category_name);

        // The spinner and action bar button must exist before downloadCategories, because its
        // callbacks show or hide them and enable the button.
        setupLoadingSpinner(view, R.id.life_imageview_spinner);
        setupAboutContactButton();
        downloadCategories();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the info button open the page again once the user returns from it.
        mInfoButtonClicked = false;
    }

    @Override
    public void onDestroyView() {
        setOnReloadListener(null);
        super.onDestroyView();
    }

    /**
     * Downloads the information needed for the view. If successful, the views
     * will be set up after that.
     */
    private void downloadCategories() {
        // Guards against two parallel downloads when a reload is requested while one is still
        // running.
        if (mState != STATE_LOADING) {
            mState = STATE_LOADING;
            showLoadingSpinner();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final LifeNavigationParser parser = new LifeNavigationParser();
                    try {
                        HmRequest request = new HmRequest.Builder(mActivity).get()
                                .service(WebService.Service.LIFE_NAVIGATION)
                                .parser(parser)
                                .create();

                        // The request blocks, so it runs on this background thread. The views are
                        // only touched inside runOnUiThread.
                        final int status = request.execute().getStatus();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Status 1 and 2 count as success. Any other value leads to the
                                // reload screen.
                                switch (status) {
                                    // successful responses
                                    case HmRequest.STATUS_OK:
                                    case HmRequest.STATUS_WARNING:
                                        hideLoadingSpinner();
                                        updateViews(parser);
                                        // Set back to idle only after updateViews, so a reload
                                        // cannot begin while the pager is being filled.
                                        mState = STATE_IDLE;
                                        break;
                                    default:
                                        // Must be set to idle before showReloadScreen, which only
                                        // acts while the state is STATE_IDLE.
                                        mState = STATE_IDLE;
                                        showReloadScreen();
                                        break;
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any exception, including a parse failure, ends here. The log text always
                        // blames the host setting.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mState = STATE_IDLE;
                                showReloadScreen();
                                ServerLogger.getLogger(getClass())
                                .error(getContext(), "Invalid host specified for " + getString(R.string.property_life_hostname));

                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Sets up the views for this fragment.
     */
    private void updateViews(LifeNavigationParser parser) {
        List<LifeCategory> categories = parser.getCategories();
        String title = parser.getTitle();
        // The info button is enabled only when a URL comes back. Otherwise it stays disabled as
        // set up.
        mAboutContactUrl = WebviewURLBuilder.buildWebviewUrl(mActivity, parser.getAboutContactUrl(), false);
        if (mAboutContactUrl != null) {
            mInfoButton.setEnabled(true);
        }
        // Null categories leave the pager with no adapter, but the UI is still shown.
        if (categories != null) {
            addRootSubcategory(categories);
            setCategories(categories);
        }
        // An empty or null title keeps the text already in the layout.
        if (title != null && title.length() > 0) {
            mTitleTextView.setText(title);
        }
        showUi();
    }

    /**
     * Called from Intent bundle (put there by {@link LifeRouteHandler}).
     * 
     * @return Category pages, for example "dresses", "live", "kids" etc
     *         (can be null).
     */
    private String[] getStartArguments() {
        // Assumes that arguments were set. A missing bundle would throw here.
        String linkTail = getArguments().getString("extra_link_tail");
        if (linkTail != null) {
            // A leading "/" gives an empty first element. For example "/life/dresses/kids" splits
            // to ["", "life", "dresses", "kids"], so the category is at index 1 and the
            // subcategory at index 2.
            return linkTail.split("/");
        }
        return null;
    }

    /**
     * Add the root category ("all") at the top of the subcategory list.
     */
    private void addRootSubcategory(List<LifeCategory> categories) {
        // Only root categories that have a subcategory list get an "all" entry. It uses the root's
        // URL and a localized text as both id and title. Calling this twice would add two entries.
        for (LifeCategory rootCategory : categories) {
            List<LifeCategory> subcategories = rootCategory.getSubCategories();
            if (subcategories != null) {
                String rootId = Texts.get(mActivity, "life.category.all");
                subcategories.add(0, new LifeCategory(rootId, rootId, rootCategory.getUrl()));
            }
        }
    }

    /**
     * Sets the menuCategories and updates the feed views.
     */
    private void setCategories(List<LifeCategory> categories) {
        // The child fragment manager keeps the pages of an earlier view of this fragment, and puts
        // them back into the pager: the adapter that made them keeps serving them.
        if (mFeedAdapter == null) {
            mFeedAdapter = new LifeFeedAdapter(getChildFragmentManager(), categories);
        }

        // -1 means no start page, and the pager keeps its default item.
        int pageToStartWith=-1;
        String[] startArguments = getStartArguments();
        if (startArguments != null && startArguments.length > 1) {
            String startSubcategory = null;
            if (startArguments.length > 2) {
                startSubcategory = startArguments[2];
            }
            String startCategory = startArguments[1];

            // Can return -1 when the category id is unknown. setSubCategory is then still called
            // with -1.
            pageToStartWith = mFeedAdapter.getIndexOf(startCategory);
            if (startSubcategory != null) {
                mFeedAdapter.setSubCategory(pageToStartWith, startSubcategory);
            }
        }
        // Sub-pages are prepared on the adapter before it is attached, so the first pages are
        // created with the right subcategory.
        mViewPager.setAdapter(mFeedAdapter);
        mSlidingTabs.setViewPager(mViewPager);
        // Set after setViewPager, so the tabs forward page changes to this listener.
        mSlidingTabs.setOnPageChangeListener(new LifeOnPageChangeListener());
        // setCurrentItem is called only after the adapter is attached. Before that the pager has
        // no items.
        if (pageToStartWith >= 0) {
            mViewPager.setCurrentItem(pageToStartWith);
        }
    }

    /**
     * Initializes the button that triggers the opening of the about/contact
     * page. It is disabled until the link to that page has been loaded.
     */
    private void setupAboutContactButton() {
        mInfoButton = new ImageButton(mActivity);
        mInfoButton.setImageResource(R.drawable.general_menu_icon_info);

        mInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks repeat taps from opening several web view activities before onResume
                // resets the flag.
                if (!mInfoButtonClicked) {
                    mInfoButtonClicked = true;
                    Intent intent = new Intent(mActivity, HMPopdownWebViewActivity.class);
                    intent.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_url", mAboutContactUrl);
                    intent.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_icon_normal_resource_id", R.drawable.general_menu_icon_info_normal);
                    startActivity(intent);

                    mInfoButton.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mInfoButton.setSelected(false);

                        }
                    }, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
                }
            }
        });

        // Stays disabled until updateViews receives an about/contact URL.
        mInfoButton.setEnabled(false);
        setActionBarButton(mInfoButton);
    }

    @Override
    public void onReload() {
        downloadCategories();
    }

    /**
     * Shows the reload screen.
     */
    private void showReloadScreen() {
        // Only acts in STATE_IDLE, so repeated failures give a single popup and a single retry
        // state.
        if (mState == STATE_IDLE) {
            mState = STATE_RETRY;
            hideLoadingSpinner();
            hideUi();
            ErrorDialog.showNoConnectionToServerPopup(mActivity);
        }
    }

    /**
     * Shows the invisible views.
     */
    private void showUi() {
        mViewPager.setVisibility(View.VISIBLE);
        mSlidingTabs.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the views invisible that shouldn't be shown yet.
     */
    private void hideUi() {
        // Uses INVISIBLE rather than GONE, so the layout keeps its size while the error is shown.
        mViewPager.setVisibility(View.INVISIBLE);
        mSlidingTabs.setVisibility(View.INVISIBLE);
    }

    private class LifeOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // this is called when the top tab is changed
            trackCurrentPage();

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Invokes {@link LifeCategoryFragment#trackPageView()} on the currently visible page.
     */
    private void trackCurrentPage() {
        if (mFeedAdapter != null && mViewPager != null) {
            // Pages not yet created return null and are not tracked. They are assumed to track
            // themselves once created.
            LifeCategoryFragment page = (LifeCategoryFragment) mFeedAdapter.getCachedPage(mViewPager.getCurrentItem());
            // trigger tracking if the current page was created
            if (page != null) {
                page.trackPageView();
            }
        }

    }
}
