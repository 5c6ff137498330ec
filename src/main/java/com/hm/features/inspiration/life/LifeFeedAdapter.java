/*
 * Supplies one LifeCategoryFragment per category to a view pager and remembers, per position, the
 * selected subcategory and scroll position that each fragment reports when its view is destroyed.
 * getItem passes the remembered values into newInstance, so a page created again later reopens
 * where the user left it. instantiateItem and destroyItem keep mPageCache in step with the pages
 * currently alive, which getCachedPage reads.
 */
package com.hm.features.inspiration.life;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter that feeds LifeCategoryFragments.
 * 
 * 
 */
public class LifeFeedAdapter extends FragmentStatePagerAdapter implements LifeCategoryFragment.OnFragmentDestroyedListener {

    private final List<LifeCategory> mCategories;

    /** Fragment page cache. */
    private SparseArray<Fragment> mPageCache = new SparseArray<Fragment>();

    private class SavedState {

        public String mSelectedSubcategory;
        /**
         * By default the list scrolls to position 1 with offset 0; when a category has a
         * subcategory header, position 1 is the first teaser, so the header starts hidden.
         */
        public int mSavedScrollState = 1;
        public int mSavedOffset = 0;
    }

    private final SavedState[] mSavedStates;

    /**
     * True only until the first getItem call, so only the first page built shows its subcategory
     * header and then hides it automatically.
     */
    private boolean mShowSubcatMenu = true;

    /**
     * Constructor.
     * 
     * @param manager
     *            FragmentManager
     * @param items
     *            List of LifeCategory.
     */
    public LifeFeedAdapter(final FragmentManager manager, final List<LifeCategory> items) {
        super(manager);

        mCategories = items;

        // One SavedState per category, indexed by page position; only the first page starts at
        // position 0 with its header in view.
        mSavedStates = new SavedState[items.size()];

        for (int i = 0; i < items.size(); i++) {
            mSavedStates[i] = new SavedState();

            if (i == 0) {
                mSavedStates[i].mSavedScrollState = 0;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Fragment getItem(int position) {
        LifeCategoryFragment fragment = (LifeCategoryFragment) LifeCategoryFragment.newInstance(mCategories.get(position),
                mShowSubcatMenu, mSavedStates[position].mSelectedSubcategory, mSavedStates[position].mSavedScrollState,
                mSavedStates[position].mSavedOffset);

        // The adapter listens for the fragment's destruction, using the page position as the id
        // that comes back.
        fragment.setOnFragmentDestroyedListener(this, position);

        if (mShowSubcatMenu) {
            mShowSubcatMenu = false;
        }

        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        return mCategories.size();
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence getPageTitle(int position) {
        return mCategories.get(position).getTitle();
    }

    public int getIndexOf(final String catId) {

        for (int i = 0; i < mCategories.size(); i++) {
            // Linear search by id; returns -1 when no category matches.
            if (mCategories.get(i).getId().equals(catId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onFragmentDestroyed(final int position,
                                    final String selectedSubcategoryId,
                                    final int scrollPosition,
                                    final int scrollOffset) {
        // Called from a fragment's onDestroyView with the position given in getItem, so the next
        // getItem for that page restores these values.
        setSubCategory(position, selectedSubcategoryId);
        setSaveScrollState(position, scrollPosition);
        setSaveOffset(position, scrollOffset);
    }

    /**
     * Keeps the selected subcategory of a category page.
     * 
     * @param position
     *            Position of the category page.
     * @param id
     *            Id of the selected subcategory.
     */
    public void setSubCategory(final int position, final String id) {

        // Positions past the end of the array are ignored; the same check guards the other two
        // setters.
        if (position < mSavedStates.length) {
            mSavedStates[position].mSelectedSubcategory = id;
        }
    }

    private void setSaveScrollState(final int position, final int scrollState) {

        if (position < mSavedStates.length) {
            mSavedStates[position].mSavedScrollState = scrollState;
        }
    }

    private void setSaveOffset(final int position, final int offset) {

        if (position < mSavedStates.length) {
            mSavedStates[position].mSavedOffset = offset;
        }
    }

    public Fragment getCachedPage(final int id) {
        // Returns null when no page is currently instantiated at that position.
        return mPageCache.get(id);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Caches whatever the superclass returns, which may be an existing fragment rather than a
        // new one from getItem.
        mPageCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        mPageCache.remove(position);
        super.destroyItem(container, position, object);
    }
}
