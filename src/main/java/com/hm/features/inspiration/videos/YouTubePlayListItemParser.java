/*
 * Reads one page of playlist-item JSON. It collects each item's contentDetails.videoId in order,
 * the token for the next page, and pageInfo.totalResults. The video list is replaced on every call
 * to handleJsonData. The total count starts at 0 and changes only when pageInfo is present, so a
 * page without it keeps the previous page's count.
 */
package com.hm.features.inspiration.videos;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubePlayListItemParser implements JsonHandler {
    
    private static final String NEXTPAGETOKEN = "nextPageToken"; 
    private static final String PAGE_INFO = "pageInfo";
    private static final String TOTAL_RESULTS = "totalResults";
    private static final String ITEMS = "items";
    private static final String CONTENT_DETAILS = "contentDetails";
    private static final String ID = "videoId";
    
    private JSONUtils mJSONUtils = new JSONUtils();
    private List<String> mVideos;
    private String mNextPageToken;
    
    private int mTotalResults = 0;
    
    public String getNextPageToken() {
        return mNextPageToken;
    }

    public List<String> getVideos() {
        return mVideos;
    }

    
    public int getTotalResults() {
        return mTotalResults;
    }

    @Override
    public void handleJsonData(String json) throws JSONException {
        // A fresh list is made per page, so callers paging through results must gather the ids
        // from each page themselves.
        mVideos = new ArrayList<String>();
        JSONObject root = new JSONObject(json);
        mNextPageToken = mJSONUtils.getString(root, NEXTPAGETOKEN);
        JSONObject pageInfo = mJSONUtils.getJSONObject(root, PAGE_INFO);
        if(pageInfo != null) {
            mTotalResults = mJSONUtils.getInt(pageInfo,TOTAL_RESULTS);            
        }
        JSONArray items = mJSONUtils.getJSONArray(root, ITEMS);
        for (int i = 0; i < items.length(); i++) {
            JSONObject videoObj = mJSONUtils.getJSONObject(items, i);
            JSONObject contentDetails = mJSONUtils.getJSONObject(videoObj, CONTENT_DETAILS);
            
            // Ids are added exactly as read, in the order of the items array.
            String id = mJSONUtils.getString(contentDetails, ID);
            
            mVideos.add(id);
           
        }   
        
    }

}
