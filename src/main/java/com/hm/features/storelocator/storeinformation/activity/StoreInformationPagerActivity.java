/*
 * Shows one store, passed in the launching intent, as a two-page pager with a details page at
 * position 0 and a map page at position 1, under a toolbar titled with the store's name and tabs
 * linked to the pager. A map overlay card opens when the map reports a tapped store. It closes
 * when the details page is selected, when back is pressed, or when the map reports no store, and
 * opening or closing it changes the map's extra bottom padding. Expanding the map hides the status
 * bar and the app bar, and the app bar's zero height then serves as the expanded flag. Every map
 * call goes through the adapter, which only knows a fragment once the pager has instantiated it.
 */
package com.hm.features.storelocator.storeinformation.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.map.MapOverlay;
import com.hm.features.storelocator.map.StoreLocatorMapFragment;
import com.hm.features.storelocator.map.StoreLocatorMapListener;
import com.hm.features.storelocator.storeinformation.fragments.StoreInformationFragment;
import com.hm.features.storelocator.util.StoreLocatorUtil;
import com.hm.features.storelocator.util.TopAreaAnimationHandler;
import com.hm.features.storelocator.util.TopAreaLayoutChangeHandler;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ScreenUtils;
import com.hm.utils.dialogs.ErrorDialog;

public class StoreInformationPagerActivity extends AppCompatActivity implements MapOverlay.MapOverlayListener, StoreLocatorMapListener {

    /**
     * These extra keys are also the argument keys of StoreInformationFragment, so both the intent
     * and the fragment bundle use the same names.
     */
    public static final String ARG_STORE_MODEL = "arg_store_model";
    public static final String ARG_SELECTED_PRODUCT = "arg_selected_product";
    public static final String ARG_CASTOR_ID = "arg_castor_id";
    public static final String ARG_VARIANT_CODE = "arg_variant_code";

    private StoreInformationPagerAdapter mStoreInformationPagerAdapter;
    private Store mStore;
    private Product mProduct;
    private MapOverlay mMapOverlay;
    private String mCastorId;
    private String mVariantCode;
    private TopAreaAnimationHandler mTopAreaAnimationHandler;
    private AppBarLayout mAppBarLayout;

    /**
     * Views are set up only when a store extra exists; otherwise an error dialog finishes the
     * activity and mStore stays null. setupActionBar must run before setupTopArea because it
     * assigns mAppBarLayout, which the top-area handlers wrap. The product, castor id and variant
     * code are read after the pager is built; the adapter reads those fields only when it creates
     * the details page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getParcelable(ARG_STORE_MODEL) != null) {
                setContentView(R.layout.store_information_pager_layout);
                overridePendingTransition(R.anim.slide_in_up, R.anim.do_nothing);
                mStore = getIntent().getExtras().getParcelable(ARG_STORE_MODEL);
                setupActionBar();
                setupPager();
                setupOverlay();
                setupTopArea();
            } else {
                DebugUtils.log("Could not open information page as store is null");
                // The dialog's action finishes the activity, and finish then skips the slide-out
                // animation because mStore is null.
                ErrorDialog.showErrorDialogPopup(this, null, Texts.get(this, "general.something.wrong"), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
            // A missing extra leaves the field null, and the details fragment then receives null
            // for it.
            if (getIntent().getExtras().getParcelable(ARG_SELECTED_PRODUCT) != null) {
                mProduct = getIntent().getExtras().getParcelable(ARG_SELECTED_PRODUCT);
            }
            if(getIntent().getExtras().getString(ARG_CASTOR_ID) != null) {
                mCastorId = getIntent().getExtras().getString(ARG_CASTOR_ID);
            }

            if(getIntent().getExtras().getString(ARG_VARIANT_CODE) != null) {
                mVariantCode = getIntent().getExtras().getString(ARG_VARIANT_CODE);
            }
        }
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title comes from the store, so this needs mStore assigned first.
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(mStore.getName());
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.store_information_appbar);
    }

    public void setupPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        mStoreInformationPagerAdapter = new StoreInformationPagerAdapter(fragmentManager);
        ViewPager viewPager = (ViewPager) findViewById(R.id.store_information_viewpager);
        // Selecting the details page (position 0) closes the overlay so the map's store card does
        // not stay open over the details.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // nothing to do
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mMapOverlay.closeOverlay();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // nothing to do
            }
        });
        viewPager.setAdapter(mStoreInformationPagerAdapter);

        TabLayout tabs = (TabLayout) findViewById(R.id.store_information_tabs_layout);
        // Tabs take their labels from the adapter's getPageTitle, so the adapter is set before
        // linking.
        tabs.setupWithViewPager(viewPager);
    }


    @Override
    public void onAreaSearchTriggered(LatLng centerPosition) {

    }

    @Override
    public void onPositionButtonClick() {

    }

    @Override
    public void onMapPanned() {
        // nothing to do
    }

    /**
     * Receives the value reported by the app bar height listener registered in setupTopArea and
     * passes it to the map fragment as base padding. It relies on the pager having already
     * instantiated the map page.
     */
    public void setMapPadding(int paddingBottom) {
        mStoreInformationPagerAdapter.getMapFragment().setBaseMapPadding(paddingBottom);
    }

    /**
     * Registering this activity as the listener routes overlay open, close, directions and
     * bottom-button events back to the callbacks below.
     */
    public void setupOverlay() {
        mMapOverlay = (MapOverlay) findViewById(R.id.store_details_overlay);
        mMapOverlay.setMapOverlayListener(this);
        mMapOverlay.setShoudShowPhone();
        mMapOverlay.hidePositionButton();
    }

    /**
     * Every item is reported as handled; only the Up/Home item finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Back undoes one layer at a time: closeOverlay returns true when it closed an open card, then
     * an expanded map is collapsed, and only after that does the activity finish. For example,
     * with the map expanded and a card open, the first press closes the card, the second restores
     * the app bar, and the third leaves.
     */
    @Override
    public void onBackPressed() {
        if (mMapOverlay.closeOverlay()) {
            // overlay was closed -> nothing to do here
        } else if (isMapExpanded()){
            collapseMap();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // if there is no store because the page
        // was not initialized correctly, we don't want
        // to move it
        if (mStore != null) {
            overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_down);
        }
    }

    /**
     * A non-null store fills and opens the card; null, such as a tap away from any store, closes
     * it.
     */
    @Override
    public void onStoreSelectedOnMap(Store storeObject, boolean centerOnMap) {
        if (storeObject != null) {
            mMapOverlay.setStore(storeObject);
            mMapOverlay.openOverlay();
        } else {
            mMapOverlay.closeOverlay();
        }
    }

    /**
     * The flag reports the current state, so true collapses and false expands.
     */
    @Override
    public void onExpandButtonClicked(boolean isMaximized) {
        if (isMaximized) {
            collapseMap();
        } else {
            expandMap();
        }
    }

    /**
     * Clearing the extra padding returns the map to its base padding.
     */
    @Override
    public void onOverlayClosed(int i) {
        mStoreInformationPagerAdapter.getMapFragment().setAdditionalPaddingForMap(0);
    }

    @Override
    public void onOverlayOpened(int i) {
        // The overlay's value becomes extra map padding, so a card reporting 300 keeps the map
        // content 300 pixels clear of the card.
        mStoreInformationPagerAdapter.getMapFragment().setAdditionalPaddingForMap(i);
    }

    /**
     * Hiding the top area drops the app bar height to 0, which isMapExpanded reads as expanded.
     */
    private void expandMap() {
        mStoreInformationPagerAdapter.getMapFragment().setMapExpanded(true);
        ScreenUtils.hideStatusBar(this);
        mTopAreaAnimationHandler.hideTopArea(null);
    }

    private void collapseMap() {
        mStoreInformationPagerAdapter.getMapFragment().setMapExpanded(false);
        ScreenUtils.showStatusBar(this);
        mTopAreaAnimationHandler.showTopArea(null);
    }

    @Override
    public void openDirections(Store store) {
        // Coordinates are passed as strings built from the store's latitude and longitude objects.
        StoreLocatorUtil.openGoogleMapsDirections(store.getLatitude().toString(), store.getLongitude().toString(), this);
    }

    @Override
    public void onOverlayBottomButtonClick(Store store) {
        StoreLocatorUtil.openDialerForCustomerService(store.getPhone(), this);
    }

    /**
     * The animation handler shows and hides the app bar for expand and collapse. The layout change
     * handler forwards app bar height changes to setMapPadding, so the map's base padding follows
     * the bar.
     */
    private void setupTopArea() {
        mTopAreaAnimationHandler = new TopAreaAnimationHandler(mAppBarLayout);

        new TopAreaLayoutChangeHandler(mAppBarLayout)
                .listenForHeightChange(this::setMapPadding);
    }

    /**
     * A zero-height app bar counts as expanded, which matches the state left by expandMap.
     */
    private boolean isMapExpanded() {
        return mAppBarLayout.getHeight() == 0;
    }

    /**
     * The page count is fixed at two. FragmentStatePagerAdapter may destroy and recreate
     * fragments, so each instantiated fragment is recorded by position, and getMapFragment returns
     * the latest one at MAP_VIEW_POSITION.
     */
    private class StoreInformationPagerAdapter extends FragmentStatePagerAdapter {
        private static final int NUMBER_OF_PAGES = 2;
        private static final int DETAILS_VIEW_POSITION = 0;
        private static final int MAP_VIEW_POSITION = 1;

        private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();


        public StoreInformationPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public StoreLocatorMapFragment getMapFragment() {
            return (StoreLocatorMapFragment) this.mRegisteredFragments.get(MAP_VIEW_POSITION);
        }

        /**
         * Each call builds a new fragment from the activity's fields as they are at that moment.
         * The details page gets the store, product, castor id and variant code, while the map gets
         * only the store. Positions outside 0..1 return null, and getCount keeps the pager inside
         * that range.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case DETAILS_VIEW_POSITION:
                    return StoreInformationFragment.createInstance(mStore, mProduct, mCastorId, mVariantCode);
                case MAP_VIEW_POSITION:
                    return StoreLocatorMapFragment.newInstance(mStore);
                default:
                    return null;
            }
        }


        /**
         * Titles are looked up by text key; an unknown position gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case DETAILS_VIEW_POSITION:
                    return Texts.get(StoreInformationPagerActivity.this, "store.locator.details.pagecontrol.title.storeinformation");
                case MAP_VIEW_POSITION:
                    return Texts.get(StoreInformationPagerActivity.this, "store.locator.landing.page.control.title.map");
                default:
                    return "";
            }

        }

        /**
         * The superclass either reuses a restored fragment or calls getItem, and the result
         * replaces any earlier entry for that position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            this.mRegisteredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }
    }
}
