/*
 * Mutable data holder for one article: several identifiers, a name, two images, markers, price,
 * web and data URLs, tracking data, sizes, stock and assortment states, colour and swatches. Every
 * field starts as null and is filled only through its setter, with no checks, defaults or derived
 * values, so a reader must handle null for any field. List fields are stored and returned as the
 * same reference the caller passed, so later changes to that list show through the article.
 * toString renders every field in a fixed multi-line text layout.
 */
package com.hm.product.displayarticle;

import com.hm.TrackingInfo;

import java.util.List;

public class DisplayArticle {

    /**
     * All fields default to null rather than empty values, so a null from a getter means the value
     * was never set or was set to null.
     */
    private String productNumber = null;
    /**
     * castorProductNumber and castorArticleNumber are kept beside productNumber and articleCode;
     * the class stores all four side by side and never relates or checks one against another.
     */
    private String castorProductNumber = null;
    private String castorArticleNumber = null;
    private String articleCode = null;
    private String name = null;
    private Media primaryImage = null;
    private Media secondaryImage = null;
    private Marker promoMarker = null;
    private Marker productMarker = null;
    private PriceInfo priceInfo = null;
    private String webUrl = null;
    private String dataUrl = null;
    private TrackingInfo trackingInfo = null;
    /**
     * Size entries; the list given to the setter is kept as is, not copied.
     */
    private List<AvailableSizeInfo> availableSizeInfo = null;
    private String stockState = null;
    private String assortmentState = null;
    private String colourDescription = null;
    private String activityArticleNumber = null;
    /**
     * Swatch and marker lists follow the same rule: null until set, stored by reference.
     */
    private List<Swatch> availableSwatches = null;
    private List<Marker> textualMarker = null;

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getCastorProductNumber() {
        return castorProductNumber;
    }

    public void setCastorProductNumber(String castorProductNumber) {
        this.castorProductNumber = castorProductNumber;
    }

    public String getCastorArticleNumber() {
        return castorArticleNumber;
    }

    public void setCastorArticleNumber(String castorArticleNumber) {
        this.castorArticleNumber = castorArticleNumber;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public void setArticleCode(String value) {
        articleCode = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public Media getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(Media value) {
        primaryImage = value;
    }

    public Media getSecondaryImage() {
        return secondaryImage;
    }

    public void setSecondaryImage(Media value) {
        secondaryImage = value;
    }

    public Marker getPromoMarker() {
        return promoMarker;
    }

    public void setPromoMarker(Marker value) {
        promoMarker = value;
    }

    public Marker getProductMarker() {
        return productMarker;
    }

    public void setProductMarker(Marker value) {
        productMarker = value;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(PriceInfo value) {
        priceInfo = value;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String value) {
        webUrl = value;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String value) {
        dataUrl = value;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public void setTrackingInfo(TrackingInfo value) {
        trackingInfo = value;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this article's state.
     */
    public List<AvailableSizeInfo> getAvailableSizeInfo() {
        return availableSizeInfo;
    }

    /**
     * A null argument is accepted and simply clears the list.
     */
    public void setAvailableSizeInfo(List<AvailableSizeInfo> value) {
        availableSizeInfo = value;
    }

    public String getStockState() {
        return stockState;
    }

    public void setStockState(String value) {
        stockState = value;
    }

    public String getAssortmentState() {
        return assortmentState;
    }

    public void setAssortmentState(String value) {
        assortmentState = value;
    }

    public String getColourDescription() {
        return colourDescription;
    }

    public void setColourDescription(String value) {
        colourDescription = value;
    }
    public String getActivityArticleNumber() {
        return activityArticleNumber;
    }

    public void setActivityArticleNumber(String activityArticleNumber) {
        this.activityArticleNumber = activityArticleNumber;
    }

    public List<Swatch> getAvailableSwatches() {
        return availableSwatches;
    }

    public void setAvailableSwatches(List<Swatch> availableSwatches) {
        this.availableSwatches = availableSwatches;
    }

    public List<Marker> getTextualMarker() {
        return textualMarker;
    }

    public void setTextualMarker(List<Marker> value) {
        textualMarker = value;
    }

    /**
     * Writes one line per field as two spaces, the label, a colon and the value; null fields print
     * as "null", and nested objects and lists use their own toString, so a list of Swatch entries
     * spans several lines inside its brackets.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DisplayArticle {\n");

        sb.append("  productNumber: ").append(productNumber).append('\n');
        sb.append("  castorProductNumber: ").append(castorProductNumber).append('\n');
        sb.append("  castorArticleNumber: ").append(castorArticleNumber).append('\n');
        sb.append("  articleCode: ").append(articleCode).append('\n');
        sb.append("  name: ").append(name).append('\n');
        sb.append("  primaryImage: ").append(primaryImage).append('\n');
        sb.append("  secondaryImage: ").append(secondaryImage).append('\n');
        sb.append("  promoMarker: ").append(promoMarker).append('\n');
        sb.append("  productMarker: ").append(productMarker).append('\n');
        sb.append("  priceInfo: ").append(priceInfo).append('\n');
        sb.append("  webUrl: ").append(webUrl).append('\n');
        sb.append("  dataUrl: ").append(dataUrl).append('\n');
        sb.append("  trackingInfo: ").append(trackingInfo).append('\n');
        sb.append("  availableSizeInfo: ").append(availableSizeInfo).append('\n');
        sb.append("  stockState: ").append(stockState).append('\n');
        sb.append("  assortmentState: ").append(assortmentState).append('\n');
        sb.append("  colourDescription: ").append(colourDescription).append('\n');
        sb.append("  activityArticleNumber: ").append(activityArticleNumber).append('\n');
        // The label here is availableSwatch while the field and accessors use availableSwatches,
        // so text parsed from this output must expect the singular label.
        sb.append("  availableSwatch: ").append(availableSwatches).append('\n');
        sb.append("  textualMarker: ").append(textualMarker).append('\n');
        sb.append("}\n");
        return sb.toString();
    }

}
