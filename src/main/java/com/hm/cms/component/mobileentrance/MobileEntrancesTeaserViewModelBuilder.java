/*
 * Turns a MobileEntrancesContainerModel into a flat list of page components. Each teaser that
 * passes isValid and has one of the two accepted entrance types becomes a
 * MobileEntrancesTeaserViewModel, and the teasers that remain are placed between two thick
 * dividers. A null container, a null or empty teaser list, or no remaining teasers all give an
 * empty list, so dividers never appear without teasers.
 */
package com.hm.cms.component.mobileentrance;

import android.text.TextUtils;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.divider.DividerViewModel;
import com.hm.cms.component.mobileentrance.model.MobileEntrancesContainerModel;
import com.hm.cms.component.mobileentrance.model.MobileEntrancesTeaserModel;
import com.hm.cms.component.mobileentrance.model.MobileEntrancesTeaserViewModel;

import java.util.ArrayList;
import java.util.List;

public class MobileEntrancesTeaserViewModelBuilder {

    public static List<CmsPageComponent> buildMobileEntrancesViewModels(MobileEntrancesContainerModel container) {
        List<CmsPageComponent> cmsPageComponents = new ArrayList<>();
        // Kept apart from the result list so that dividers are added only when at least one teaser
        // survives the filter.
        List<CmsPageComponent> mobileEntrancesTeaserViewModels = new ArrayList<>();
        if (container != null) {
            List<MobileEntrancesTeaserModel> mobileEntrancesTeaserModels = container.getTeasers();
            if ((mobileEntrancesTeaserModels != null) && !mobileEntrancesTeaserModels.isEmpty()) {
                for (MobileEntrancesTeaserModel mobileEntrancesTeaserModel : mobileEntrancesTeaserModels) {
                    // A teaser is kept only if it is valid and typed as a regular or my-style
                    // entrance; any other type, null included, is dropped.
                    if (isValid(mobileEntrancesTeaserModel)
                            &&
                            ((mobileEntrancesTeaserModel.getType() == MobileEntrancesType.MobileEntrancesTypeEnum
                                    .MOBILE_ENTRANCES)
                                    || (mobileEntrancesTeaserModel.getType() == MobileEntrancesType
                                    .MobileEntrancesTypeEnum.MY_STYLE_ENTRANCES))
                            ) {
                        mobileEntrancesTeaserViewModels.add(new MobileEntrancesTeaserViewModel
                                (mobileEntrancesTeaserModel));
                    }
                }
            }
            if (!mobileEntrancesTeaserViewModels.isEmpty()) {
                // The same THICK_DIVIDER object goes at both ends. For example, three teasers with
                // one failing isValid give divider, teaser, teaser, divider: four components.
                cmsPageComponents.add(DividerViewModel.THICK_DIVIDER);
                for (CmsPageComponent component : mobileEntrancesTeaserViewModels) {
                    cmsPageComponents.add(component);
                }
                cmsPageComponents.add(DividerViewModel.THICK_DIVIDER);
            }
        }
        return cmsPageComponents;
    }

    private static boolean isValid(MobileEntrancesTeaserModel model) {
        // Requires a ratio above 0 plus a non-empty image path, headline and app link; a null
        // element in the teaser list would throw here.
        return model.getImageAspectRatio() > 0 &&
                !TextUtils.isEmpty(model.getImagePath()) &&
                !TextUtils.isEmpty(model.getHeadline()) &&
                !TextUtils.isEmpty(model.getAppLink());
    }

}
