/*
 * Receives the controller's results: errors, an empty result with a text to show, the
 * related-product adapters with their titles, or the UGC pager adapter with its posts.
 */
package com.hm.merch.related;

import com.hm.features.ugc.model.PostsModel;
import com.hm.merch.recommended.PraCategory;

import java.util.List;
import java.util.Map;

public interface RelatedProductControllerListener {
    void onRelatedProductError(String tag, String message);

    void onRelatedProductsEmpty(String tag, String message);

    void onRelatedProductsLoaded(Map<PraCategory, RelatedProductAdapter> adapters, Map<PraCategory, String> titles);

    void onRelatedProductsMediaModelList(PdpUgcViewPagerAdapter pdpUgcViewPagerAdapter, List<PostsModel> mediaModelList);
}
