/*
 * Swaps the teaser components shown under a scope bar when its selected tab changes, editing the
 * page component list in place and returning that same list. It relies on the tab row view model
 * recording both the previous and the current tab, and on ScopeBarViewModelBuilder producing one
 * component per teaser, so the number removed matches what was inserted for the previous tab.
 */
package com.hm.cms.component.scopebar;

import android.content.Context;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.scopebar.model.CategoryModel;
import com.hm.cms.component.scopebar.model.ScopeBarTabRowViewModel;
import com.hm.cms.component.teaser.model.TeaserModel;
import com.hm.cms.component.teaser.model.TeaserViewModel;

import java.util.List;

public class ScopeBarListTransformer {
    public static List<CmsPageComponent> transform(List<CmsPageComponent> cmsPageAreas, ScopeBarTabRowViewModel scopeBarTabRowViewModel, Context context) {
        final int scopeBarIndex = cmsPageAreas.indexOf(scopeBarTabRowViewModel);
        final List<CategoryModel> categoryModelList = scopeBarTabRowViewModel.getCategories();
        // Teasers sit directly after the row. For example, with the row at index 2 and three old
        // teasers, index 3 is removed three times, clearing positions 3 to 5, and the new teasers
        // are then inserted starting at 3.
        final int scopeBarIndexInList = scopeBarIndex + 1;
        int previousSelected = scopeBarTabRowViewModel.getPreviouslySelectedTabIndex();
        final int selectedTabIndex = scopeBarTabRowViewModel.getSelectedTabIndex();
        final List<TeaserModel> oldTeaserModels = categoryModelList.get(previousSelected).getTeasers();
        final List<TeaserModel> teaserModels = categoryModelList.get(selectedTabIndex).getTeasers();

        final int numberOfScopebarTeasers = ScopeBarViewModelBuilder.numberOfViewsForTeaserModels(oldTeaserModels, context);
        for (int i = 0; i < numberOfScopebarTeasers; i++) {
            cmsPageAreas.remove(scopeBarIndexInList);
        }

        final List<TeaserViewModel> scopeBarTeaserViewModels = ScopeBarViewModelBuilder.createPresentableTeasers(teaserModels, context);
        for (TeaserViewModel teaserViewModel : scopeBarTeaserViewModels) {
            teaserViewModel.setAreaShownByUserInteraction();
        }
        cmsPageAreas.addAll(scopeBarIndexInList, scopeBarTeaserViewModels);

        return cmsPageAreas;
    }
}
