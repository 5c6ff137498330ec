/*
 * Carries one carousel slide, its products plus promotion and filter values, and implements the
 * promotion impression interfaces so the slide is tracked as a unit. Creative ids and impression
 * names are built fresh on each call from the products' codes and names, in product order. Two
 * flags record whether the slide's area was tracked as visible and whether it was shown by user
 * interaction. Each flag turns on only through its setter, and resetTrackable turns both off
 * together.
 */
package com.hm.cms.component.productcarousel;

import com.hm.features.store.products.Product;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpInteractionTrackable;

import java.util.ArrayList;
import java.util.List;

/**
 * We define a trackable class that holds a list of products since we use the same view (PageView) that accepts a list of products to build the carousel.
 */
public class ProductCarouselSlideViewModel implements PromotionImpAreaTrackable, PromotionImpInteractionTrackable {

    /**
     * The product list is stored as given and returned by getProducts, so later changes to it by
     * the caller show through. CarouselProductPageView needs its size to be no more than its
     * column count.
     */
    public ProductCarouselSlideViewModel (List<Product> mProducts, String promotionName, String mPromotionId,String context , String department, String esales , List<String> color, String gender,String ageGroup, String concept, String productType, String newArrival, String sale) {
        this.mProducts = mProducts;
        this.mPromotionName = promotionName;
        this.mPromotionId = mPromotionId;
        this.mContext = context;
        this.mDepartment = department;
        this.mTrackingEsales = esales;
        this.mColor = color;
        this.mGender = gender;
        this.mAgeGroup = ageGroup;
        this.mConcept = concept;
        this.mProductType = productType;
        this.mNewArrival = newArrival;
        this.mSale = sale;
    }

    private final List<Product> mProducts;
    private String mPromotionName;
    private String mPromotionId;
    private boolean mAreaVisibleTracked;
    private boolean mAreaShownByUserInteraction;
    private String mContext;
    private String mDepartment;
    private String mTrackingEsales;
    private List<String> mColor;
    private String mGender;
    private String mAgeGroup;
    private String mConcept;
    private String mProductType;
    private String mNewArrival;
    private String mSale;



    public List<Product> getProducts() {
        return mProducts;
    }

    @Override
    public List<String> getPromotionCreative() {
        // Product codes are added in list order; for example, products coded A and B give [A, B],
        // and an empty product list gives an empty list.
        List<String> creative= new ArrayList<>();
        for(Product p:mProducts){
            creative.add(p.getProductCode());
        }
        return creative;
    }

    @Override
    public String getPromotionId() {
        return mPromotionId;
    }

    @Override
    public List<String> getImpNames(){
        // Each call builds a new list of product names in the same order as getPromotionCreative,
        // so the names and codes line up by index.
        List<String> impName= new ArrayList<>();
        for(Product p:mProducts){
            impName.add(p.getName());
        }
        return impName;
    }

    @Override
    public String getPromotionName(){
        return mPromotionName;
    }

    /**
     * Stays true from setAreaVisibleTracked until resetTrackable.
     */
    @Override
    public boolean isAreaVisibleTracked() {
        return mAreaVisibleTracked;
    }

    @Override
    public void setAreaVisibleTracked() {
        mAreaVisibleTracked = true;
    }

    @Override
    public boolean isAreaShownByUserInteraction() {
        return mAreaShownByUserInteraction;
    }

    @Override
    public void setAreaShownByUserInteraction() {
        mAreaShownByUserInteraction = true;
    }

    /**
     * After this call both impression checks report false again, so the slide can be counted once
     * more.
     */
    @Override
    public void resetTrackable(){
        mAreaShownByUserInteraction = false;
        mAreaVisibleTracked=false;
    }

    public String getContext() {
        return  mContext;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public String getTrackingEsales() {
        return mTrackingEsales;
    }

    public List<String> getColor() {
        return mColor;
    }

    public String getGender() {
        return mGender;
    }

    public String getAgeGroup() {
        return mAgeGroup;
    }

    public String getConcept() {
        return mConcept;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getNewArrival() {
        return mNewArrival;
    }

    public String getSale() {
        return mSale;
    }
}
