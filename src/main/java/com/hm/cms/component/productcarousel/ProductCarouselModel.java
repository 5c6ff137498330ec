/*
 * Holds the data of a product carousel CMS component and reports its type as ProductCarousel. The
 * data covers promotion name and id, headline, call to action, image type, article codes, and
 * filter and tracking strings. There are no setters, and only the two list fields have initial
 * values, so they are empty rather than null until replaced.
 */
package com.hm.cms.component.productcarousel;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.cta.CtaModel;

import java.util.ArrayList;
import java.util.List;

public class ProductCarouselModel implements CmsApiComponent {

  private String promotionName;
  private String promotionId;
  private String headline;
  private CtaModel cta;
  private String imageType;
  private List<String> articleCodes = new ArrayList<>();
  private String gender;
  private String ageGroup;
  private String department;
  private String productType;
  private String isSale;
  private String isNewArrival;
  private String trackingEsales;
  private String context;
  private String concept;
  private List<String> colour = new ArrayList<>();

  /**
   * Returns the colour list itself rather than a copy.
   */
  public List<String> getColor() {
    return colour;
  }

  public String getGender() {
    return gender;
  }

  public String getAgeGroup() {
    return ageGroup;
  }

  public String getConcept() {
    return concept;
  }

  public String getProductType() {
    return productType;
  }

  public String getIsNewArrival() {
    return isNewArrival;
  }

  public String getIsSale() {
    return isSale;
  }

  public String getTrackingEsales() {
    return trackingEsales;
  }

  public String getDepartment() {
    return department;
  }

  public String getContext() {
    return context;
  }

  @Override
  public ApiComponentType getType() {
    return ApiComponentType.ProductCarousel;
  }

  public String getPromotionName() {
    return promotionName;
  }

  public String getPromotionId() {
    return promotionId;
  }

  /**
   * getArticles and getArticleCodes return the same list object.
   */
  public List<String> getArticles() {
    return articleCodes;
  }

  public String getHeadline() {
    return headline;
  }

  public List<String> getArticleCodes() {
    return articleCodes;
  }

  public String getImageType() {
    return imageType;
  }

  public CtaModel getCta() {
    return cta;
  }
}
