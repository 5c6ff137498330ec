/*
 * Route handler that turns a path such as "/abc?x=1" into the campaign ID "abc", downloads the
 * campaign list, and opens the campaign with that ID. A null path, a failed download or an unknown
 * ID all fall back to the fashion campaign listing.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.content.Context;
import android.os.Bundle;

import com.hm.R;
import com.hm.features.inspiration.campaigns.campaignlisting.model.CampaignHeader;
import com.hm.features.inspiration.campaigns.viewer.helpers.CampaignUrlFetcher;
import com.hm.navigation.Router;

public class FashionDetailsRouterHandler implements Router.RouteHandler {

    @Override
    public void handle(final Context context, final String path, final Bundle params, boolean isChangeToTab) {
        if (path == null) {
            goToCampaignListing(context);
            return;
        }

        String parsedPath = path;
        // Only one leading slash is removed, and everything from the first '?' on is dropped. A
        // path of just "/" gives an empty ID, which is looked up like any other.
        if (parsedPath.startsWith("/")) {
            parsedPath = parsedPath.substring(1);
        }

        //skip get parameters
        if (parsedPath.contains("?")) {
            parsedPath = parsedPath.substring(0, parsedPath.indexOf("?"));
        }

        final String campagaignId = parsedPath;
        final CampaignUrlFetcher urlFetcher = new CampaignUrlFetcher(context);
        urlFetcher.downloadCampaigns(new CampaignUrlFetcher.Callback() {
            @Override
            public void onSuccess() {
                // The fetcher is asked for the ID only after its download reports success.
                CampaignHeader campaignHeader = urlFetcher.getCampaignWithId(campagaignId);
                if (campaignHeader == null) {
                    goToCampaignListing(context);
                    return;
                }

                CampaignOpenerUtil.openCampaign(context, campaignHeader);
            }

            @Override
            public void onError() {
                goToCampaignListing(context);
            }
        });
    }

    private void goToCampaignListing(Context context) {
        Router.gotoLink(context.getString(R.string.router_link_inspiration_fashion), context);
    }
}
