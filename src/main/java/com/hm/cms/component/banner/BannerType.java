/*
 * Banner display variants; BannerModel parcels the value by ordinal, so reordering constants
 * changes the meaning of the stored numbers.
 */
package com.hm.cms.component.banner;

public enum BannerType {
    noCtaBanner,
    directLinkBanner,
    multipleCtasBanner,
    informationLayerBanner
}
