/*
 * Holds one new-arrival entry: targeting values (department, gender, age group, product type,
 * concept, context), an article code, a category, a call-to-action model and an image type.
 * Getters return the fields as stored; there are no setters here.
 */
package com.hm.cms.component.newarrivals.model;

import com.hm.cms.component.cta.CtaModel;

public class SingleNewArrivalModel {

    private String department;
    private String gender;
    private String ageGroup;
    private String productType;
    private String concept;
    private String context;
    private String articleCode;
    private String category;
    private CtaModel cta;
    /**
     * SingleNewArrivalViewModel.setProduct compares this with the product's secondary image type
     * to choose the thumbnail.
     */
    private String imageType;

    public String getDepartment() {
        return department;
    }

    public String getGender() {
        return gender;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public String getProductType() {
        return productType;
    }

    public String getConcept() {
        return concept;
    }

    public String getContext() {
        return context;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public String getCategory() {
        return category;
    }

    public CtaModel getCtaModel() {
        return cta;
    }

    public String getImageType() {
        return imageType;
    }
}
