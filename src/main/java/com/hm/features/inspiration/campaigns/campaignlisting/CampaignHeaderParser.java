/*
 * Parses the campaign headers response with Gson into a list of headers and the page metrics,
 * acting as the request parser in the fragment's loader task. For each campaign it picks the large
 * or small image URL according to the constructor flag, builds a full image URL from it, writes
 * that back as the header's image URL, and keeps only headers with a non-empty API URL. The
 * results are read through getCampaignItems and getMetrics after the request has run; until then
 * the list is empty and the metrics null.
 */
package com.hm.features.inspiration.campaigns.campaignlisting;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hm.cms.component.Metrics;
import com.hm.features.inspiration.campaigns.campaignlisting.model.CampaignHeader;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CampaignHeaderParser implements JsonHandler {

    private List<CampaignHeader> mItems;

    private Context mContext;

    private final boolean mUseLargeImages;

    private final UrlUtil mUrlUtil = new UrlUtil();

    private Metrics mMetrics;

    public CampaignHeaderParser(Context applicationContext, boolean useLargeImages) {
        mContext = applicationContext;
        mUseLargeImages = useLargeImages;
        // The list is never null, so callers get an empty list when parsing fails or finds
        // nothing.
        mItems = new ArrayList<>();
    }

    public List<CampaignHeader> getCampaignItems() {
        return mItems;
    }

    @Override
    public void handleJsonData(String data) throws JSONException {
        Gson gson = new Gson();
        CampaignsJson json = gson.fromJson(data, CampaignsJson.class);
        // Gson returns null for empty input, which leaves both results as they were.
        if (json == null) {
            return;
        }
        mMetrics = json.getMetrics();

        // If the response has no campaigns array this list is null and the result stays empty.
        if (json.getCampaigns() == null) {
            return;
        }
        for (CampaignHeader campaignHeader : json.getCampaigns()) {
            // The large URL is read before setImageUrl overwrites it; the small URL is used only
            // when large images are off.
            String largeImageUrl = campaignHeader.getImageUrl();
            String rawImageUrl = mUseLargeImages ? largeImageUrl : campaignHeader.getSmallImageUrl();
            String imageUrl = mUrlUtil.createImageUrl(mContext, rawImageUrl);
            campaignHeader.setImageUrl(imageUrl);
            if (campaignIsValid(campaignHeader)) {
                mItems.add(campaignHeader);
            }
        }
    }

    /**
     * A header without an API URL is dropped; its image URL has already been rewritten by then.
     */
    private boolean campaignIsValid(CampaignHeader header) {
        return !TextUtils.isEmpty(header.getApiUrl());
    }

    public Metrics getMetrics() {
        return mMetrics;
    }

    /**
     * Gson fills these private fields by name from the response keys "metrics" and "campaigns".
     */
    private static class CampaignsJson {
        private Metrics metrics;

        private List<CampaignHeader> campaigns;

        public Metrics getMetrics() {
            return metrics;
        }

        public List<CampaignHeader> getCampaigns() {
            return campaigns;
        }
    }
}
