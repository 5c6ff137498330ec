/*
 * Builds the heading row shown above a set of life teasers by copying the headline, byline and
 * read-more text and link out of a LifeTeaserContainerModel when it is constructed. Later changes
 * to the container's fields do not reach this object.
 */
package com.hm.cms.component.lifeteaser.model;

import com.hm.cms.component.CmsPageComponent;

public class LifeTeaserHeadlineViewModel implements CmsPageComponent {
    private String mHeadline;
    private String mByLine;
    private String mLinkText;
    private String mLinkLink;

    /**
     * A null model throws NullPointerException; null fields in the model are copied as null.
     */
    public LifeTeaserHeadlineViewModel(LifeTeaserContainerModel model) {
        this.mHeadline = model.getHeadline();
        this.mByLine = model.getByline();
        this.mLinkText = model.getReadMoreArticlesText();
        this.mLinkLink = model.getReadMoreArticlesLink();
    }

    public String getByLine() {
        return mByLine;
    }

    public String getLinkText() {
        return mLinkText;
    }

    public String getLinkLink() {
        return mLinkLink;
    }

    public String getHeadline() {
        return mHeadline;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.LifeTeaserHeadLine;
    }

    @Override
    public boolean hasBottomDivider() {
        // The headline row never gets a divider below it.
        return false;
    }
}
