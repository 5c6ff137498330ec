package com.hm.cms.component.lifeteaser;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.lifeteaser.model.LifeTeaserContainerModel;
import com.hm.cms.component.lifeteaser.model.LifeTeaserHeadlineViewModel;
import com.hm.cms.component.lifeteaser.model.LifeTeaserModel;
import com.hm.cms.component.lifeteaser.model.LifeTeaserViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder class that takes in a {@link LifeTeaserContainerModel} and builds a List of
 * {@link CmsPageComponent} out of its {@link LifeTeaserModel}s.
 */
public class LifeTeaserViewModelBuilder {

    /**
     * Builds the Teaser frame.
     *
     * @param cmsContainerModel cmsContainer
     * @return List of {@link CmsPageComponent}
     */
    public static List<CmsPageComponent> buildLifeTeaserViewModels(LifeTeaserContainerModel cmsContainerModel) {
        // The result is never null. A null container or an empty or null teaser list gives an
        // empty list, and then no headline component is added either.
        List<CmsPageComponent> viewModels = new ArrayList<>();
        if (cmsContainerModel == null) {
            return viewModels;
        }
        List<LifeTeaserModel> dataModels = cmsContainerModel.getLifeTeasers();
        if (dataModels == null || dataModels.size() == 0)
            return viewModels;

        // The headline component always comes first, ahead of the teasers it introduces.
        viewModels.add(new LifeTeaserHeadlineViewModel(cmsContainerModel));

        for (LifeTeaserModel model : dataModels) {
            viewModels.add(new LifeTeaserViewModel(model));
        }
        ((LifeTeaserViewModel) viewModels.get(viewModels.size() - 1)).setLast(true);

        return viewModels;
    }
}
