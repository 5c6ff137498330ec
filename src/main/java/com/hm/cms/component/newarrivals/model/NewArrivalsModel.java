/*
 * Holds one new-arrivals CMS component as read from the API: a headline, promotion and tracking
 * strings, two flag strings, colours, concepts and the per-product entries. The class has no
 * setters, and getters return each field as stored, including null.
 */
package com.hm.cms.component.newarrivals.model;

import com.hm.cms.component.CmsApiComponent;

import java.util.List;

public class NewArrivalsModel implements CmsApiComponent {

    private List<String> concepts;
    private String headline;
    private String trackingEsales;
    private String promotionId;
    private String promotionName;
    /**
     * Both flags are kept as strings, not booleans, and are returned unparsed.
     */
    private String isNewArrival;
    private String isSale;
    private List<String> colour;

    private List<SingleNewArrivalModel> products;

    public List<String> getConcepts() {
        return concepts;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getHeadline() {
        return headline;
    }

    public String getTrackingEsales() {
        return trackingEsales;
    }

    public String getIsNewArrival() {
        return isNewArrival;
    }

    public String getIsSale() {
        return isSale;
    }

    /**
     * Returns the field named colour.
     */
    public List<String> getColor() {
        return colour;
    }

    /**
     * Can return null; NewArrivalsViewModel checks for that before iterating.
     */
    public List<SingleNewArrivalModel> getNewArrivalModels() {
        return products;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.NewArrivals;
    }

}
