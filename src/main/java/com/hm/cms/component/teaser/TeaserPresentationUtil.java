/*
 * Flattens a teaser container into list components: an optional headline, one view model per
 * teaser, and an optional CTA at the end tied to the last teaser.
 */
package com.hm.cms.component.teaser;

import android.content.Context;
import android.text.TextUtils;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.singlecta.CtaViewModel;
import com.hm.cms.component.headline.HeadlineModel;
import com.hm.cms.component.headline.HeadlineViewModel;
import com.hm.cms.component.teaser.model.TeaserContainerModel;
import com.hm.cms.component.teaser.model.TeaserModel;
import com.hm.cms.component.teaser.model.TeaserViewModel;

import java.util.ArrayList;
import java.util.List;

public class TeaserPresentationUtil {

    public static List<CmsPageComponent> buildTeasersForPresentingInList(TeaserContainerModel teaserContainerModel, Context context) {
        List<CmsPageComponent> teaserViewModels = new ArrayList<CmsPageComponent>();
        // A null container, or one with no teasers, gives an empty list, so any headline and CTA
        // are dropped too.
        if (teaserContainerModel == null)
            return teaserViewModels;


        List<TeaserModel> teaserModels = teaserContainerModel.getTeaserModels();
        if (teaserModels == null || teaserModels.size() == 0)
            return teaserViewModels;

        if (!TextUtils.isEmpty(teaserContainerModel.getHeadline())) {
            HeadlineModel headlineModel = new HeadlineModel(teaserContainerModel.getHeadline());
            HeadlineViewModel headlineViewModel = new HeadlineViewModel(headlineModel);
            teaserViewModels.add(headlineViewModel);
        }

        // Holds the last built teaser view model. It is never null by the CTA step, because the
        // teaser list was checked to be non-empty.
        TeaserViewModel lastTeaserViewModel = null;
        for (TeaserModel teaserModel : teaserModels) {
            lastTeaserViewModel = TeaserViewModelBuilder.buildViewModel(teaserModel, context);
            teaserViewModels.add(lastTeaserViewModel);
        }

        CtaModel ctaModels = teaserContainerModel.getCtaModel();
        // The CTA is only added when it has a non-empty app link. For example, a headline, two
        // teasers and a linked CTA give four components.
        if (ctaModels != null && !TextUtils.isEmpty(ctaModels.getAppLink())) {
            teaserViewModels.add(new CtaViewModel(lastTeaserViewModel, ctaModels));
        }

        return teaserViewModels;
    }
}
