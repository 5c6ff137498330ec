/*
 * Opens a campaign header by routing to a screen picked from it. Internal campaigns go to a native
 * campaign screen that receives the campaign's API URL. All other campaigns open a web view with
 * the external URL and the title.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.content.Context;
import android.os.Bundle;

import com.hm.R;
import com.hm.features.inspiration.campaigns.campaignlisting.model.CampaignHeader;
import com.hm.navigation.Router;

public class CampaignOpenerUtil {

    public static void openCampaign(Context context, CampaignHeader campaign) {
        if (campaign.isInternal()) {

            Bundle extras = new Bundle();
            extras.putString("campaign_api_url", campaign.getApiUrl());

            // Scroll and new-scroll types each have their own route. Any other type, including a
            // null type, falls through to the generic campaign route.
            if (campaign.getCampaignType() == CampaignHeader.CampaignType.SCROLL) {
                Router.gotoLink(context.getString(R.string.router_link_scroll_campaign), extras, context);
            } else if (campaign.getCampaignType() == CampaignHeader.CampaignType.NEW_SCROLL) {
                Router.gotoLink(context.getString(R.string.router_link_scroll_new_campaign), extras, context);
            } else {
                Router.gotoLink(context.getString(R.string.router_link_campaign), extras, context);
            }

        } else {
            Bundle extras = new Bundle();
            extras.putString("com.hm.app.hmwebviewactivity.extra_url", campaign.getExternalUrl());
            extras.putString("com.hm.app.hmwebviewactivity.extra_title", campaign.getTitle());
            Router.gotoLink(context.getString(R.string.router_link_webview), extras, context);
        }
    }
}
