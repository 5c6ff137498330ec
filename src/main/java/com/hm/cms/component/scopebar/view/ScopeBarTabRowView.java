/*
 * TabLayout that shows one styled text tab per category of its ScopeBarTabRowViewModel. loadModel
 * stores the model and rebuilds the tabs: it adds or removes tabs to match the category count,
 * relabels them and selects the model's tab before the listener is attached. A user selection then
 * writes the new index into the model and hands the model to the ScopeBarTabSelectedListener.
 * Every tab goes through the overridden addTab, which gives it a pressed-state background and a
 * centred TextView that setupTabs later relabels.
 */
package com.hm.cms.component.scopebar.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.scopebar.ScopeBarTabSelectedListener;
import com.hm.cms.component.scopebar.model.CategoryModel;
import com.hm.cms.component.scopebar.model.ScopeBarTabRowViewModel;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.utils.TypefaceCache;

import java.util.List;

public class ScopeBarTabRowView extends TabLayout implements CmsPageComponentView<ScopeBarTabRowViewModel> {

    /**
     * Number of tabs created in the constructor; setupTabs later grows or shrinks it to fit the
     * categories.
     */
    private static int INITIAL_TAB_COUNT = 3;
    ScopeBarTabRowViewModel mTabRowViewModel;
    Context mContext;
    private ScopeBarTabSelectedListener mScopeBarTabSelectedListener;

    public ScopeBarTabRowView(Context context, ScopeBarTabSelectedListener scopeBarTabSelectedListener) {
        super(context);
        mContext = context;
        mScopeBarTabSelectedListener = scopeBarTabSelectedListener;
        initScopeBar();
    }


    private void initScopeBar() {
        for (int i = 0; i < ScopeBarTabRowView.INITIAL_TAB_COUNT; i++) {
            newTab();
            Tab tab = newTab();
            addTab(tab);
        }
        setSelectedTabIndicatorColor(getResources().getColor(R.color.scopebar_tab_selected_indicator_color));
        setTabTextColors(getResources().getColor(R.color.scopebar_tab_deselected_font_color), getResources().getColor(R.color.scopebar_tab_selected_font_color));
    }

    private void setupListener() {
        setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The model is updated before the listener runs, so the listener can read both the
                // new and the previous index from it. Reselecting the current tab does nothing.
                mTabRowViewModel.setSelectedTabIndex(tab.getPosition());
                if (mScopeBarTabSelectedListener != null)
                    mScopeBarTabSelectedListener.newScopeBarTabSelected(mTabRowViewModel);
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    @Override
    public void loadModel(ScopeBarTabRowViewModel scopeBarTabRowViewModel) {
        // The model must be stored before setupTabs, which reads its categories and selected
        // index.
        mTabRowViewModel = scopeBarTabRowViewModel;
        setupTabs();
    }
    
    @Override
    public ScopeBarTabRowViewModel getModel() {
    	return mTabRowViewModel;
    }

    private void setupTabs() {
        // Remove listener while setting up tabs, as otherwise responses to the selection of a new tab would be triggered sequentially.
        setOnTabSelectedListener(null);

        List<CategoryModel> categories = mTabRowViewModel.getCategories();
        int tabCount = getTabCount();
        int categoriesCount = categories.size();

        // Extra tabs are removed from the front. Every label is reassigned below, so it does not
        // matter which tab objects remain. For example, three tabs and two categories remove tab 0
        // once.
        if (tabCount < categoriesCount) {
            for (int i = tabCount; i < categoriesCount; i++) {
                addTab(newTab());
            }
        } else if (tabCount > categoriesCount) {
            for (int i = categoriesCount; i < tabCount; i++) {
                removeTabAt(0);
            }
        }

        // The first child holds one view per tab, in tab order.
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        ViewGroup tabView = null;
        int categoriesIndex = 0;

        for (CategoryModel category : categories) {
            // The cast relies on addTab having set a TextView custom view on every tab.
            TextView tabName = (TextView) getTabAt(categoriesIndex).getCustomView();
            tabName.setText(category.getCategoryName());
            tabView = (ViewGroup) viewGroup.getChildAt(categoriesIndex++);
            tabView.setVisibility(View.VISIBLE);
        }

        // Select the model's selected tab visually
        int selectedTabIndex = mTabRowViewModel.getSelectedTabIndex();
        // The listener is still null here, so this selection does not notify it. The selected
        // index must be within the category count, or getTabAt yields no tab.
        Tab tab = getTabAt(selectedTabIndex);
        tab.select();

        // Attached last, so only later user selections reach the model and the listener.
        setupListener();
    }

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        // tab.getPosition() is read after super.addTab so it gives the new tab's position among the tab
        // views.
        ViewGroup tabView = (ViewGroup) viewGroup.getChildAt(tab.getPosition());

        tabView.setBackground(createStateListDrawable(getResources().getColor(R.color.scopebar_tab_deselected_background_color),
                getResources().getColor(R.color.scopebar_tab_selected_background_color)));

        TextView textView = new TextView(mContext);

        // The typeface name comes from a string resource and is looked up through TypefaceCache.
        textView.setTypeface(TypefaceCache.getTypeface(mContext, getResources().getString(R.string.scopebar_tab_font)), Typeface.NORMAL);

        // The integer font size resource is converted by CmsPageUtils.convertPixels and applied in
        // raw pixel units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,CmsPageUtils.convertPixels(getResources().getInteger(R.integer.scopebar_font_size),mContext));
        // Text colour follows the selected state, unlike the background.
        textView.setTextColor(createColorStateList(getResources().getColor(R.color.scopebar_tab_deselected_font_color), getResources().getColor(R.color.scopebar_tab_selected_font_color)));
        textView.setGravity(Gravity.CENTER);

        tab.setCustomView(textView);
    }

    private StateListDrawable createStateListDrawable(int deselectedColor, int selectedColor) {
        StateListDrawable states = new StateListDrawable();

        ColorDrawable deselectedColorDrawable = new ColorDrawable(deselectedColor);
        // The background follows the pressed state rather than the selected state.
        states.addState(new int[]{-android.R.attr.state_pressed}, deselectedColorDrawable);

        ColorDrawable selectedColorDrawable = new ColorDrawable(selectedColor);
        // The two entries are mutually exclusive, so their order does not change which one
        // applies.
        states.addState(new int[] { android.R.attr.state_pressed }, selectedColorDrawable);

        return states;
    }

    private ColorStateList createColorStateList(int deselectedColor, int selectedColor) {
        // Entries are matched in order, and the two specs are complementary, so exactly one colour
        // applies: deselected when not selected, selected otherwise.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected}
        };

        int[] colors = new int[] {
                deselectedColor,
                selectedColor
        };

        return new ColorStateList(states, colors);
    }
}
