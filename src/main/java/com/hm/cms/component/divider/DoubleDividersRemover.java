/*
 * Collapses each run of consecutive dividers into its first divider. It returns a new list and
 * leaves the input list unchanged; empty input gives an empty list. Example: [Headline, Divider,
 * Divider, Divider, CTA] becomes [Headline, Divider, CTA].
 */
package com.hm.cms.component.divider;

import com.hm.cms.component.CmsPageComponent;

import java.util.ArrayList;
import java.util.List;

public class DoubleDividersRemover {

    public static List<CmsPageComponent> removeDoubleDividers(List<CmsPageComponent> originalList) {
        List<CmsPageComponent> resultList = new ArrayList<>();
        for (CmsPageComponent cmsComponent : originalList) {
            // The first element is always kept, even when it is a divider.
            if (resultList.isEmpty()){
                resultList.add(cmsComponent);
                continue;
            }
            // Compares with the last element kept rather than the last one read, so a run of any
            // length shrinks to one.
            boolean lastEntryIsDivider = resultList.get(resultList.size() - 1).getType() == CmsPageComponent.ViewComponentType.Divider;
            boolean currentEntryIsDivider = cmsComponent.getType() == CmsPageComponent.ViewComponentType.Divider;

            boolean bothEntriesAreDividers = lastEntryIsDivider && currentEntryIsDivider;

            // write entry to resultList unless both are dividers
            if (!bothEntriesAreDividers) {
                resultList.add(cmsComponent);
            }
        }
        return resultList;
    }


}
