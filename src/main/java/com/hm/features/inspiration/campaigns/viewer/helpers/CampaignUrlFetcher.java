/*
 * Downloads the list of campaign headers for the current locale and looks up a campaign's header
 * or API URL by id. The download can be blocking or queued with a Callback, and either way the
 * headers parsed by CampaignHeaderParser are stored in mCampaignItems. The lookup methods read
 * that list, so a download has to finish first. A lookup tries the header id, then falls back to
 * the alternative id using the text before the first slash.
 */
package com.hm.features.inspiration.campaigns.viewer.helpers;

import android.content.Context;

import com.hm.features.inspiration.campaigns.campaignlisting.CampaignHeaderParser;
import com.hm.features.inspiration.campaigns.campaignlisting.model.CampaignHeader;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.ScreenUtils;

import java.util.List;

public class CampaignUrlFetcher {

    private final Context mContext;
    /**
     * Null until a download stores the parser's result. The lookups search this list.
     */
    private List<CampaignHeader> mCampaignItems;

    public CampaignUrlFetcher(Context context) {
        mContext = context;
    }

    /**
     * @return true if success, in this case the campaigns are downloaded successfully and data is available.
     */
    public boolean downloadCampaigns() {
        CampaignHeaderParser campaignHeaderParser = new CampaignHeaderParser(mContext, ScreenUtils.useLargeImages(mContext));
        // Blocks the calling thread. The parser's items are stored even when the response is not a
        // success, and the flag reports which case happened.
        boolean success = getHmRequest(campaignHeaderParser).execute().isSuccess();
        mCampaignItems = campaignHeaderParser.getCampaignItems();
        return success;
    }

    public void downloadCampaigns(final Callback downloaderHelperCallback) {
        CampaignHeaderParser campaignHeaderParser = new CampaignHeaderParser(mContext, ScreenUtils.useLargeImages(mContext));
        // Asynchronous. mCampaignItems is updated only on a successful response, before onSuccess
        // runs, so the success handler can call the lookups straight away.
        getHmRequest(campaignHeaderParser).enqueue(new com.hm.scom.Callback() {
            @Override
            public void onResponse(HmResponse response) {
                if (response.isSuccess()) {
                    mCampaignItems = campaignHeaderParser.getCampaignItems();
                    downloaderHelperCallback.onSuccess();
                } else {
                    downloaderHelperCallback.onError();
                }
            }
        });
    }

    /**
     * Returns null both before any headers are loaded and when no header matches by id or
     * alternative id.
     */
    public String getApiUrlForCampaignWithId(String campaignId) {
        if (mCampaignItems == null) {
            return null;
        }

        CampaignHeader campaignHeader = getCampaignWithId(campaignId);
        if (campaignHeader != null) {
            return campaignHeader.getApiUrl();
        } else {
            return null;
        }
    }

    /**
     * Needs mCampaignItems loaded, since both searches iterate it directly.
     */
    public CampaignHeader getCampaignWithId(String campaignId) {
        CampaignHeader campaignHeader = findHeaderById(mCampaignItems, campaignId);
        if (campaignHeader == null) {
            //use the first part of the alternative slug
            //to search in the loaded campaigns
            String[] tokens = campaignId.split("/");
            // split drops trailing empty strings, so an input such as "/" gives an empty array,
            // and the fallback then searches for "". "summer/look-1" gives "summer".
            String[] alternativeSlugs = tokens.length > 0 ? tokens : new String[]{""};
            String alternativeSlug = alternativeSlugs[0];
            campaignHeader = findHeaderByAltId(mCampaignItems, alternativeSlug);
        }
        return campaignHeader;
    }

    /**
     * The header search using the alternative slug
     * Only the first part of the alternative slug is used for headers comparison
     *
     * @param headers,alternativeSlug
     * @return campaign header found, null otherwise
     */

    private CampaignHeader findHeaderByAltId(List<CampaignHeader> headers, String alternativeSlug) {
        for (CampaignHeader currentCampaignHeader : headers) {
            if (alternativeSlug.equals(currentCampaignHeader.getAlternativeId())) {
                return currentCampaignHeader;
            }
        }
        return null;
    }


    /**
     * The header search using the header id
     *
     * @param headers,campaignId
     * @return campaign header found, null otherwise
     */
    private CampaignHeader findHeaderById(List<CampaignHeader> headers, String campaignId) {
        for (CampaignHeader currentCampaignHeader : headers) {
            if (campaignId.equals(currentCampaignHeader.getId())) {
                return currentCampaignHeader;
            }
        }
        return null;
    }

    /**
     * The parser is attached to the request, so parsing fills the same CampaignHeaderParser
     * instance that the caller reads afterwards.
     */
    private HmRequest getHmRequest(CampaignHeaderParser campaignHeaderParser) {
        return new HmRequest.Builder(mContext).get().service(WebService.Service.CAMPAIGN_HEADERS)
                .serviceArguments(WebService.getLocaleString(mContext))
                .parser(campaignHeaderParser)
                .create();
    }

    /**
     * Called from the queued download: onSuccess after the headers are stored, onError for a
     * response that is not a success.
     */
    public interface Callback {
        void onSuccess();

        void onError();
    }
}
