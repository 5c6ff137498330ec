/*
 * A ListView that shows stores as a StoreLocatorParser delivers them. mStores keeps every parsed
 * store, while the adapter holds only the stores that pass the active filters. onStoreParsed and
 * clearList post their work to a Handler made with the view, so both lists change on that thread
 * in posting order. applyFilters rebuilds the adapter from mStores when the filters change.
 */
package com.hm.features.storelocator.list;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.hm.R;
import com.hm.features.storelocator.Store;
import com.hm.features.storelocator.StoreLocatorParser;
import com.hm.features.storelocator.StoreLocatorUtils;

import java.util.Vector;

public class StoreLocatorList extends ListView implements StoreLocatorParser.StoreLocatorParserListener {

    private Vector<Store> mStores;

    /**
     * Bound to the thread that constructed the view; all posted list changes run there.
     */
    private Handler mHandler = new Handler();

    private StoreLocatorListAdapter mAdapter;

    public StoreLocatorList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(false);

        // Add layout controller for list animation
        setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.list_layout_controller));

        mStores = new Vector<Store>();
        mAdapter = new StoreLocatorListAdapter(context);
        setAdapter(mAdapter);
    }

    /**
     * Redraws the existing rows without changing which stores are shown.
     */
    public void onLocationUpdated() {
        StoreLocatorListAdapter adapter = (StoreLocatorListAdapter) getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the adapter and re-adds, in parse order, each store in mStores that passes all active
     * filters. Unlike the other list changes, this runs directly on the caller's thread rather
     * than through mHandler.
     */
    public void applyFilters() {
        StoreLocatorListAdapter adapter = (StoreLocatorListAdapter) getAdapter();
        adapter.clear();
        int len = mStores.size();
        for (int i = 0; i < len; i++) {
            Store s = mStores.elementAt(i);
            if (StoreLocatorUtils.applyAllActiveFilters(s)) {
                adapter.add(mStores.elementAt(i));
            }
        }
    }

    @Override
    public void onStoreParsed(final Store store) {
        // The store is kept in the full list whether or not it passes the filters, so applyFilters
        // can show it later. Both lists are only changed on the handler's thread, in step with
        // clearList.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mStores.add(store);
                if (StoreLocatorUtils.applyAllActiveFilters(store)) {
                    ((StoreLocatorListAdapter) getAdapter()).add(store);
                }
            }
        });

    }

    /**
     * Posted like onStoreParsed, so stores whose adds were posted before this call are added first
     * and then removed.
     */
    public void clearList() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mStores.clear();
                ((StoreLocatorListAdapter) getAdapter()).clear();
            }
        });
    }

    /**
     * Passed straight to the adapter; the list itself keeps no copy.
     */
    public void setSearchLocation(Location searchLocation) {
        mAdapter.setSearchLocation(searchLocation);
    }

    public void enableItems() {
        StoreLocatorListItem.enableTouch();
    }
}
