/*
 * Keeps its own copy of the items and lets the ViewPager's positions run far beyond them: getCount
 * and getItem work together so that any position wraps onto the list by modulo. Subclasses add the
 * page views in instantiateItem; destroyItem here removes them again.
 */
package com.hm.cms.component.plainslide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that loops: with more than one item it reports a very large count and maps each
 * pager position to item position % real count, so the pager can be swiped (or auto played) on
 * forever. Subclasses create the page views in instantiateItem.
 */
public abstract class InfinitePagerAdapter<T> extends PagerAdapter {

    private final List<T> mItems = new ArrayList<>();

    public void setItems(List<T> items) {
        // The items are copied, so later changes to the caller's list are not seen; null simply
        // clears.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // Unlike setItems, this does not notify the pager.
        mItems.clear();
    }

    public boolean contains(T item) {
        return mItems.contains(item);
    }

    public int getRealCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        // Example: with 3 items, position 7 gives item 1. With no items the modulo divides by zero
        // and throws ArithmeticException.
        return mItems.get(position % mItems.size());
    }

    @Override
    public int getCount() {
        // One item or none gives the real count, so a single slide does not loop.
        return mItems.size() > 1 ? Integer.MAX_VALUE : mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its view itself, as returned by the subclass's instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
