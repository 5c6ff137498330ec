/*
 * Holds the API data for a quote text component: four optional text blocks plus size, style and
 * colour settings. The fields are filled through setters and read by the quote view, and getType
 * reports the component as QuoteText.
 */
package com.hm.cms.component.quote;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.util.TextSize;
import com.hm.cms.util.TextStyle;

public class QuoteTextModel implements CmsApiComponent {

    private String vignette;

    private String headline;

    private String preamble;

    private String textOne;

    /**
     * May be null, in which case the quote view uses TextSize.MEDIUM.
     */
    private TextSize textSize;

    /**
     * May be null, in which case the quote view uses TextStyle.SANS_SERIF.
     */
    private TextStyle textStyle;

    /**
     * When false, the view keeps a transparent background and backgroundColor is ignored.
     */
    private boolean useBackgroundColor;

    /**
     * Colour string passed to Color.parseColor by the view. An empty or unparseable value falls
     * back to black for the texts.
     */
    private String textColor;

    /**
     * Read only when useBackgroundColor is set. An empty or unparseable value then gives white.
     */
    private String backgroundColor;


    public String getVignette() {
        return vignette;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPreamble() {
        return preamble;
    }

    public String getTextOne() {
        return textOne;
    }

    public TextSize getTextSize() {
        return textSize;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public boolean isUseBackgroundColor() {
        return useBackgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.QuoteText;
    }

    public void setVignette( String vignette ) {
        this.vignette = vignette;
    }

    public void setHeadline( String headline ) {
        this.headline = headline;
    }

    public void setPreamble( String preamble ) {
        this.preamble = preamble;
    }

    public void setTextOne( String textOne ) {
        this.textOne = textOne;
    }

    public void setTextSize( TextSize textSize ) {
        this.textSize = textSize;
    }

    public void setTextStyle( TextStyle textStyle ) {
        this.textStyle = textStyle;
    }

    public void setUseBackgroundColor( boolean useBackgroundColor ) {
        this.useBackgroundColor = useBackgroundColor;
    }

    public void setTextColor( String textColor ) {
        this.textColor = textColor;
    }

    public void setBackgroundColor( String backgroundColor ) {
        this.backgroundColor = backgroundColor;
    }
}
