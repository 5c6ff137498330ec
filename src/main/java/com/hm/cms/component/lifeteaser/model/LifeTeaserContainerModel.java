/*
 * Holds the data for one block of life teasers: a headline, a byline, a read-more text and link,
 * and the list of single teasers. It is a mutable bean with a getter and setter for each field,
 * and it reports itself to the CMS API layer as the LifeTeasersContainer component type.
 */
package com.hm.cms.component.lifeteaser.model;

import com.hm.cms.component.CmsApiComponent;

import java.util.List;

public class LifeTeaserContainerModel implements CmsApiComponent {

    private String headline;
    private String byline;
    private String readMoreArticlesText;
    private String readMoreArticlesLink;
    /**
     * Stored and returned as the same list reference, with no copy or null check. Its accessors
     * are named getLifeTeasers and setLifeTeasers rather than after the field.
     */
    private List<LifeTeaserModel> teasers;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getByline() {
        return byline;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public String getReadMoreArticlesText() {
        return readMoreArticlesText;
    }

    public void setReadMoreArticlesText(String readMoreArticlesText) {
        this.readMoreArticlesText = readMoreArticlesText;
    }

    public String getReadMoreArticlesLink() {
        return readMoreArticlesLink;
    }

    public void setReadMoreArticlesLink(String readMoreArticlesLink) {
        this.readMoreArticlesLink = readMoreArticlesLink;
    }

    public List<LifeTeaserModel> getLifeTeasers() {
        return teasers;
    }

    public void setLifeTeasers(List<LifeTeaserModel> teasers) {
        this.teasers = teasers;
    }

    @Override
    public String toString() {
        // The label printed here is LifeTeasersContainerViewModel, not this class's name; the
        // teaser list prints through each element's own toString.
        return "LifeTeasersContainerViewModel{" +
                "headline='" + headline + '\'' +
                ", byline='" + byline + '\'' +
                ", readMoreArticlesText='" + readMoreArticlesText + '\'' +
                ", readMoreArticlesLink='" + readMoreArticlesLink + '\'' +
                ", teasers=" + teasers +
                '}';
    }

    @Override
    public ApiComponentType getType() {
        // Returns the same constant whatever the fields hold.
        return ApiComponentType.LifeTeasersContainer;
    }
}
