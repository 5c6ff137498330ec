package com.hm.cms.component;

/**
 * Component types found in CMS responses. Implementations are mapped from the JSON "type" field by
 * {@link CmsPageParser}.
 */
public interface CmsApiComponent {

    ApiComponentType getType();

    /**
     * Gson never reads these constants from JSON. Each model returns its own constant, and
     * CmsPageParser maps the JSON "type" strings to model classes.
     */
    enum ApiComponentType {
        NewArrivals,
        Banner,
        LifeTeasersContainer,
        PlainSlideContainer,
        TeaserContainer,
        ProductNavigation,
        MobileEntrancesContainer,
        ScopeBarContainer,
        ProductCarousel,
        Video,
        ProductListModel,
        Headline,
        CampaignContainer,
        CampaignImage,
        CampaignProductList,
        QuoteText,
        Overlays,
        ViewProduct
    }
}
