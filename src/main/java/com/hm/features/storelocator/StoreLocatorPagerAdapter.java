/*
 * Supplies two pages, the store list at position 0 and the map at position 1, with localized tab
 * titles. Each fragment the pager instantiates is recorded so the host can reach the live
 * instances through getListFragment and getMapFragment. The selected page is known only through
 * setCurrentPosition, which the host calls from its page listener; it starts at 0, the list.
 */
package com.hm.features.storelocator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.hm.features.storelocator.list.StoreLocatorListFragment;
import com.hm.features.storelocator.map.StoreLocatorMapFragment;
import com.hm.text.Texts;

public class StoreLocatorPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    /**
     * Filled by instantiateItem, so it also holds fragments the fragment manager already had, not
     * only ones newly built by getItem.
     */
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();
    private int mCurrentPosition;

    private static final int NUMBER_OF_PAGES = 2;
    private static final int LIST_VIEW_POSITION = 0;
    private static final int MAP_VIEW_POSITION = 1;

    public StoreLocatorPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case LIST_VIEW_POSITION:
                return new StoreLocatorListFragment();
            case MAP_VIEW_POSITION:
                return new StoreLocatorMapFragment();
        }
        // Positions outside 0 and 1 get no fragment here and an empty title in getPageTitle.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case LIST_VIEW_POSITION:
                return Texts.get(mContext, "store.locator.landing.page.control.title.list");
            case MAP_VIEW_POSITION:
                return Texts.get(mContext, "store.locator.landing.page.control.title.map");
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class hands back the fragment already attached for this position when there is
        // one, so the recorded instance is the one actually displayed.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    public StoreLocatorMapFragment getMapFragment() {
        // Returns null until the map page has been instantiated.
        return (StoreLocatorMapFragment) mRegisteredFragments.get(MAP_VIEW_POSITION);
    }

    public StoreLocatorListFragment getListFragment() {
        return (StoreLocatorListFragment) mRegisteredFragments.get(LIST_VIEW_POSITION);
    }

    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    /**
     * Reports the page last passed to setCurrentPosition, or null for any other value.
     */
    public Fragment getSelectedItem() {
        switch (mCurrentPosition) {
            case LIST_VIEW_POSITION:
                return getListFragment();
            case MAP_VIEW_POSITION:
                return getMapFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_PAGES;
    }
}
