/*
 * Wraps a QuoteTextModel as a QuoteText page component with no bottom divider; the quote view
 * reads the API data through getAPIModel.
 */
package com.hm.cms.component.quote;

import com.hm.cms.component.CmsPageComponent;

public class QuoteTextViewModel implements CmsPageComponent {
    private QuoteTextModel mQuoteTextModel;

    public QuoteTextViewModel( QuoteTextModel quoteTextModel ) {
        mQuoteTextModel = quoteTextModel;
    }

    public QuoteTextModel getAPIModel() {
        return mQuoteTextModel;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.QuoteText;
    }

    @Override
    public boolean hasBottomDivider() {
        return false;
    }

}
