/*
 * Holds headline text and style options: an alignment and three flags, for serif font, tiny style
 * and letter tracking. The constructor sets only the text, so the alignment starts as null and the
 * flags as false. HeadlineViewModel reads these through package-private getters.
 */
package com.hm.cms.component.headline;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.util.TextAlignment;

public class HeadlineModel implements CmsApiComponent {

    private String text;
    private TextAlignment textAlignment;
    private boolean useTextSerif;
    private boolean useTextTiny;
    private boolean useTextTracking;

    public HeadlineModel(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    TextAlignment getTextAlignment() {
        return textAlignment;
    }

    boolean isUseTextSerif() {
        return useTextSerif;
    }

    boolean isUseTextTiny() {
        return useTextTiny;
    }

    boolean isUseTextTracking() {
        return useTextTracking;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.Headline;
    }
}
