/*
 * Holds an overlay's tracking values: category and page ids, promotion id, name, creative and
 * UUID, and a country. All are plain strings with getters and no setters here; promotionCreative
 * is a single string, unlike the list-valued creatives in the new-arrival view models.
 */
package com.hm.cms.component.overlay;

public class OverlayMetricsModel {

    private String categoryId;
    private String pageId;
    private String promotionId;
    private String country;
    private String promotionCreative;
    private String promotionName;
    private String promotionUuid;

    public String getCategoryId() {
        return categoryId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getCountry() {
        return country;
    }

    public String getPromotionCreative() {
        return promotionCreative;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionUuid() {
        return promotionUuid;
    }
}
