package com.hm.cms.component.widget.model;

import com.hm.cms.component.widget.Widget;

/**
 * Widget data for a price marker placed on a media element; only productCampaignId can be set
 * here, the other fields are read-only and filled from outside this class.
 */
public class PriceWidgetModel implements Widget {

    /**
     * The top marker within the media-element. Can either be with the suffix
     * <code>px</code> (i.e. absolute pixels specified in resources, 385px wide)
     * or <code>%</code> (i.e. relative to the width of the media element.
     */
    private String top;

    /**
     * The left marker within the media-element. Can either be with the suffix
     * <code>px</code> (i.e. absolute pixels specified in resources, 385px wide)
     * or <code>%</code> (i.e. relative to the width of the media element.
     */
    private String left;

    /**
     * The campaign id. Used to tell which rule applies to this widget.
     */
    private String campaignId;

    /**
     * Arbitrary id used to differentiate product widgets inside a widget
     * collection.
     */
    private String productCampaignId;

    /**
     * The article code of which to retrieve product information from.
     */
    private String articleCode;

    public String getArticleCode() {
        return articleCode;
    }

    public String getTop() {
        return top;
    }

    public String getLeft() {
        return left;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Lets the owner of a widget collection assign the id that tells this product widget apart
     * from its siblings.
     */
    public void setProductCampaignId(String productCampaignId) {
        this.productCampaignId = productCampaignId;
    }

    public String getProductCampaignId() {
        return productCampaignId;
    }

}
