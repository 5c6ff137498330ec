/*
 * Builds the gallery's tabbed screen. onCreateView reads two property strings, one for category
 * keys and one for their unique ids, and parses each into a map. setCategoriesToTabLayout joins
 * the two maps into CategoryModel entries and hands them to a pager adapter that backs the tabs.
 * If either property is empty, a general error dialog is shown instead and no adapter is attached.
 * Once the tabs are wired, a page view is tracked with fixed values.
 */
package com.hm.features.hmgallery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.features.hmgallery.Utils.HMGalleryUtils;
import com.hm.features.hmgallery.adapter.HMGalleryPagerAdapter;
import com.hm.features.hmgallery.data.CategoryModel;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HMGalleryTabsFragment extends HMFragment implements TealiumPage
{
    /**
     * Sent by trackPageView every time setCategoriesToTabLayout runs.
     */
    private static final String PAGE_ID = "HM Gallery";
    private static final String PAGE_CATEGORY = "HMGALLERY";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Category key to display name; the value becomes each tab's title.
     */
    private Map<String, String> mPropertyCategories;
    /**
     * Category key to unique id, which becomes the CategoryModel's id; setCategoriesToTabLayout
     * also adds a "view all" entry.
     */
    private Map<String, String> mPropertyCategoriesUniqueIds;

    /**
     * Null until setupViewPager first runs; once set, setCategoriesToTabLayout skips rebuilding
     * mCategories and reuses this adapter.
     */
    private HMGalleryPagerAdapter mHmGalleryPagerAdapter;
    private List<CategoryModel> mCategories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.hm_gallery_tabs_container, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.hm_gallery_viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.hm_gallery_tabs);

        String propertyKeyCategories = HMProperties.getProperty(getActivity(), getString(R.string.hmgallery_categories));
        String propertyCategoriesUniqueIDs = HMProperties.getProperty(getActivity(), getString(R.string.hmgallery_categories_unique_ids));

        // Evaluate Propertyfile response
        if (!TextUtils.isEmpty(propertyKeyCategories) && !TextUtils.isEmpty(propertyCategoriesUniqueIDs))
        {
            // Both strings are trimmed and parsed with "," and "=" as separators; the parsed maps
            // are what setCategoriesToTabLayout joins.
            mPropertyCategories = HMGalleryUtils.convertCategoriesToMap(getContext(), propertyKeyCategories.trim(), ",", "=");
            mPropertyCategoriesUniqueIds = HMGalleryUtils.convertUniqueIdsToMap(propertyCategoriesUniqueIDs.trim(), ",", "=");

            setCategoriesToTabLayout();

        }
        else
        {
            // The tabs stay empty on this path because setCategoriesToTabLayout never runs, so no
            // adapter is attached.
            ErrorDialog.showGeneralErrorDialog(mActivity, true);
        }

        return view;
    }

    private void setCategoriesToTabLayout()
    {
        //Populate mCategories list
        if (mHmGalleryPagerAdapter == null)
        {
            // Clearing stops a rebuild from appending to entries left from an earlier run.
            mCategories.clear();

            // view all
            mPropertyCategoriesUniqueIds.put(getString(R.string.olapic_view_all), HMProperties.getProperty(getActivity(), getString(R.string.hmrest_app_hmgallery_request_customerid)));

            // Nested loop join with case-insensitive key matching. Categories with no matching id
            // are dropped. Tab order follows this map's iteration order. Example: names {men=Men}
            // and ids {MEN=123} give one model with id 123, key men and name Men.
            for (Map.Entry<String, String> category : mPropertyCategories.entrySet())
            {
                for (Map.Entry<String, String> uniqueIds : mPropertyCategoriesUniqueIds.entrySet())
                {
                    if (uniqueIds.getKey().equalsIgnoreCase(category.getKey()))
                    {
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setCategoryID(uniqueIds.getValue());
                        categoryModel.setCategoryKey(category.getKey());
                        categoryModel.setCategoryName(category.getValue());

                        mCategories.add(categoryModel);
                    }
                }
            }

            // Populate tabs with categories
            setupViewPager(mCategories);
        }

        // Set up the ViewPager with the adapter
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager runs before the adapter is set, and the TabLayout picks up the
        // pager's adapter change to build its tabs.
        mViewPager.setAdapter(mHmGalleryPagerAdapter);

        // track page view of HMGallery
        trackPageView(PAGE_ID, PAGE_CATEGORY);
    }

    private void setupViewPager(List<CategoryModel> categories)
    {
        // Uses the child fragment manager, so the page fragments live inside this fragment.
        mHmGalleryPagerAdapter = new HMGalleryPagerAdapter(getChildFragmentManager());
        mHmGalleryPagerAdapter.setItems(categories);
    }

    public void trackPageView(String pageId, String pageCategory)
    {
        TealiumPageView pageInfo = new TealiumPageView();
        pageInfo.setPageId(pageId);
        pageInfo.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(pageInfo);
    }
}
