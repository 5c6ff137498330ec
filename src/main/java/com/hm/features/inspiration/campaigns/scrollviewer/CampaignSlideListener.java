/*
 * Callback that receives taps on a campaign slide and on the back-to-top button.
 */
package com.hm.features.inspiration.campaigns.scrollviewer;

import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;

public interface CampaignSlideListener
{
    void onSlideClicked(CampaignSlide slide);
    void onBackToTopButtonClicked();
}
