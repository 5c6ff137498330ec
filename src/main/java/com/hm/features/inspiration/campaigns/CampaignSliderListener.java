/*
 * Callbacks a campaign slider reports: intro starting, moving, and stopping with a CampaignHeader.
 */
package com.hm.features.inspiration.campaigns;

public interface CampaignSliderListener
{
  public void onStartIntro();
  public void onMoving();
  public void onStopped(CampaignHeader pHeader);
}
