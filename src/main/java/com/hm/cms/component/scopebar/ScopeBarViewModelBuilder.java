/*
 * Turns scope bar data into page components: an optional headline, then the tab row with its first
 * tab selected, then the first category's teasers. The same teaser conversion is reused by
 * ScopeBarListTransformer to count the old teasers and to build the new ones when the tab changes.
 */
package com.hm.cms.component.scopebar;

import android.content.Context;
import android.text.TextUtils;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.headline.HeadlineModel;
import com.hm.cms.component.headline.HeadlineViewModel;
import com.hm.cms.component.scopebar.model.CategoryModel;
import com.hm.cms.component.scopebar.model.ScopeBarModel;
import com.hm.cms.component.scopebar.model.ScopeBarTabRowViewModel;
import com.hm.cms.component.teaser.TeaserViewModelBuilder;
import com.hm.cms.component.teaser.model.TeaserModel;
import com.hm.cms.component.teaser.model.TeaserViewModel;

import java.util.ArrayList;
import java.util.List;

public class ScopeBarViewModelBuilder {

    public static List<CmsPageComponent> buildScopeBarViewModels(ScopeBarModel scopeBarModel, Context context) {
        List<CmsPageComponent> cmsPageComponents = new ArrayList<CmsPageComponent>();
        // A null model or one with no categories yields an empty list, so neither the headline nor
        // the tab row is shown.
        if (scopeBarModel == null)
            return cmsPageComponents;

        List<CategoryModel> categories = scopeBarModel.getCategories();
        if (categories == null || categories.size() == 0)
            return cmsPageComponents;

        if (!TextUtils.isEmpty(scopeBarModel.getHeadline())) {
            HeadlineModel headlineModel = new HeadlineModel(scopeBarModel.getHeadline());
            cmsPageComponents.add(new HeadlineViewModel(headlineModel));
        }

        ScopeBarTabRowViewModel scopeBarTabRowViewModel = new ScopeBarTabRowViewModel(scopeBarModel);
        // Selecting 0 also sets the previous index to 0, so the first swap removes the first
        // category's teasers. For example, a headline and two categories, the first with three
        // teasers, give five components.
        scopeBarTabRowViewModel.setSelectedTabIndex(0);
        cmsPageComponents.add(scopeBarTabRowViewModel);

        int selectedTab = scopeBarTabRowViewModel.getSelectedTabIndex();
        CategoryModel categorySelection = scopeBarModel.getCategories().get(selectedTab);
        cmsPageComponents.addAll(createPresentableTeasers(categorySelection.getTeasers(), context));
        return cmsPageComponents;
    }

    public static List<TeaserViewModel> createPresentableTeasers(List<TeaserModel> teasers, Context context) {
        List<TeaserViewModel> teasersViewModels = new ArrayList<TeaserViewModel>();
        if (teasers == null)
            return teasersViewModels;

        for (TeaserModel teaser : teasers) {
            teasersViewModels.add(TeaserViewModelBuilder.buildViewModel(teaser, context));
        }
        return teasersViewModels;
    }

    /**
     * Builds the view models only to count them: one per teaser, or zero for a null list.
     */
    public static int numberOfViewsForTeaserModels(List<TeaserModel> teasers, Context context) {
        return createPresentableTeasers(teasers, context).size();
    }
}
