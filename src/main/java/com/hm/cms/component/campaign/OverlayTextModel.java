/*
 * Read-only data for an overlay text widget: text strings, styling enums, a list of call-to-action
 * models and two images. OverlayTextView reads it through OverlayTextViewModel. It copies the text
 * fields into a QuoteTextModel, turns the alignment into gravity, and loads the background image
 * and logo.
 */
package com.hm.cms.component.campaign;

import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.widget.Widget;
import com.hm.cms.util.TextAlignment;
import com.hm.cms.util.TextPosition;
import com.hm.cms.util.TextSize;
import com.hm.cms.util.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class OverlayTextModel implements Widget {
    private String vignette;
    private String textColor;
    private String headline;
    private String preamble;
    private String textOne;
    private TextSize textSize;
    private TextStyle textStyle;
    private TextAlignment textAlignment;
    private TextPosition textPosition;
    /**
     * Initialised to an empty list, so callers can iterate it without a null check.
     */
    private List<CtaModel> ctas = new ArrayList<>();
    /**
     * May be null; OverlayTextView then skips the background load and the effect layer.
     */
    private ImageModel backgroundImage;
    private ImageModel logoImage;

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

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public TextPosition getTextPosition() {
        return textPosition;
    }

    public String getTextColor() {
        return textColor;
    }

    public List<CtaModel> getCtas() {
        return ctas;
    }


    public ImageModel getBackgroundImage() {
        return backgroundImage;
    }

    public ImageModel getLogoImage() {
        return logoImage;
    }
}
