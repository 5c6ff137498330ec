/*
 * Holds the data of a campaign image component and exposes it through getters, reporting itself as
 * the campaign image component type. No method in the class assigns any field.
 */
package com.hm.cms.component.image;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.widget.Widget;
import com.hm.cms.util.TextPosition;

import java.util.ArrayList;
import java.util.List;

public class ImageCmsApiModel implements CmsApiComponent {

    /**
     * Unlike articleCodes this list has no initial value, so it stays null when it is never set.
     */
    private List<Widget> widgets;

    /**
     * Starts as an empty list, so getArticles returns an empty list rather than null when the
     * article codes are never set.
     */
    private List<String> articleCodes = new ArrayList<>();

    private String viewProductsText;

    private float imageAspectRatio;

    private String textColor;

    private String mobileImagePath;

    private boolean gradient;

    private TextPosition textPosition;

    public float getImageAspectRatio() {
        return imageAspectRatio;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public String getViewProductsText() {
        return viewProductsText;
    }

    public boolean getGradient() {
        return gradient;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getMobileImagePath() {
        return mobileImagePath;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.CampaignImage;
    }

    public List<String> getArticles() {
        return articleCodes;
    }

    public TextPosition getTextPosition() {
        return textPosition;
    }
}
