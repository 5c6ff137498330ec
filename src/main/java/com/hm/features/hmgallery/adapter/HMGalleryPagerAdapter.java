/*
 * Supplies one HMGalleryMediaFragment per category, with the category's name as the page title.
 * setItems copies the given list into its own, so later changes to the caller's list do not reach
 * the pager until setItems is called again.
 */
package com.hm.features.hmgallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.hm.features.hmgallery.data.CategoryModel;
import com.hm.features.hmgallery.tabs.HMGalleryMediaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that creates a media fragment for each category
 */
public class HMGalleryPagerAdapter extends FragmentPagerAdapter
{
    private List<CategoryModel> mCategories = new ArrayList<>();

    public HMGalleryPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * Set adapter items on Category model
     *
     * @param items List<CategoryModel>
     */
    public void setItems(List<CategoryModel> items)
    {
        mCategories.clear();
        mCategories.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position)
    {
        // Builds a new fragment from the category's id; FragmentPagerAdapter calls this only when
        // it has no fragment yet for that position.
        return HMGalleryMediaFragment.create(mCategories.get(position).getCategoryID());
    }

    @Override
    public int getCount()
    {
        return mCategories.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return (mCategories.get(position).getCategoryName());
    }
}
