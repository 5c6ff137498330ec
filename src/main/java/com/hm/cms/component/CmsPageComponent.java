package com.hm.cms.component;

/**
 * Describes classes that can be used in lists, these classes should be in sync with {@link CmsApiComponent}
 */
public interface CmsPageComponent {
    ViewComponentType getType();

    /**
     * Whether a divider should be drawn after this component
     */
    boolean hasBottomDivider();

    /**
     * Describes types for different views that are held in recycler view.
     */
    enum ViewComponentType {
        NewArrivals,
        BannerModel,
        LifeTeasersContainerModel,
        PlainSlideContainerModel,
        Teaser,
        ScopeBar,
        ProductCarousel,
        LifeTeaser,
        LifeTeaserHeadLine,
        Headline,
        CTA,
        Divider,
        ProductListingRow,
        DepartmentLinkButton,
        MobileEntrance,
        Video,
        ProductListingFilterAndSortView,
        NoHitsError,
        Image,
        CampaignProductList,
        QuoteText,
        USP,
        ViewProducts
    }
}
