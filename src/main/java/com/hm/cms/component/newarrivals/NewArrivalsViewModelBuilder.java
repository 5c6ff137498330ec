/*
 * Turns a NewArrivalsModel into the list of page components to render. That is the new arrivals
 * view model followed by a thick divider, or an empty list when the model is null or has no
 * categories. A NewArrivalsViewModel is always constructed first, even before the null check, and
 * is only added when both conditions hold.
 */
package com.hm.cms.component.newarrivals;

import android.content.Context;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.divider.DividerViewModel;
import com.hm.cms.component.newarrivals.model.NewArrivalsModel;
import com.hm.cms.component.newarrivals.model.NewArrivalsViewModel;

import java.util.ArrayList;
import java.util.List;

public class NewArrivalsViewModelBuilder {
    public static List<CmsPageComponent> buildNewArrivalsViewModels(NewArrivalsModel newArrivalsModel, Context context) {
        List<CmsPageComponent> viewModels = new ArrayList<>();
        NewArrivalsViewModel newArrivalsViewModel = new NewArrivalsViewModel(newArrivalsModel);
        // Returns an empty list when there is no model or no categories, so nothing, not even the
        // divider, is rendered.
        if (newArrivalsModel != null && newArrivalsViewModel.getCategories().isEmpty() == false) {
            viewModels.add(newArrivalsViewModel);
            viewModels.add(DividerViewModel.THICK_DIVIDER);
        }
        return viewModels;
    }
}
