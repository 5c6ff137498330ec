/*
 * Callback that receives the loaded campaign, or null on failure.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.tasks;

import com.hm.features.inspiration.campaigns.scrollviewer.model.Campaign;

public interface CampaignLoadedListener
{
	void onCampaignLoaded(Campaign campaign);
}
