/*
 * Builds Video objects for one playlist from video JSON. Each item with a snippet gets its title,
 * description, publish date, high-quality thumbnail, id and a link formatted from a string
 * resource. It also gets its view count from statistics and its ISO 8601 duration from
 * contentDetails, the form VideosItem's formatter expects. Items without a snippet are skipped,
 * and the list is replaced on every call.
 */
package com.hm.features.inspiration.videos;

import android.content.Context;

import com.hm.R;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeVideoParser implements JsonHandler {

    private static final String URL = "url";
    private static final String HIGH = "high";
    private static final String THUMBNAILS = "thumbnails";
    private static final String DESCRIPTION = "description";
    private static final String TITLE = "title";
    private static final String PUBLISHED_AT = "publishedAt";
    private static final String SNIPPET = "snippet";
    private static final String ITEMS = "items";
    private static final String ID = "id";
    private static final String CONTENT_DETAILS = "contentDetails";
    private static final String DURATION = "duration";
    private static final String STATISTICS = "statistics";
    private static final String VIEWCOUNT = "viewCount";


    private SimpleDateFormat mFormatter;
    private JSONUtils mJSONUtils = new JSONUtils();

    private List<Video> mVideos;
    private String mPlaylistName;

    private Context mContext;

    public YouTubeVideoParser(Context context, String palylistName) {
        mContext = context;
        mPlaylistName = palylistName;
        // The pattern requires milliseconds. For example, "2013-05-01T10:00:00.000Z" parses, with
        // the trailing "Z" ignored and the time read in the default time zone, while a value
        // without ".SSS" fails and gives a null date.
        mFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.ENGLISH);
    }
    
    public List<Video> getVideos() {
        return mVideos;
    }

    @Override
    public void handleJsonData(String json) throws JSONException {
        mVideos = new ArrayList<Video>();
        JSONObject root = new JSONObject(json);
        JSONArray items = mJSONUtils.getJSONArray(root, ITEMS);
        for (int i = 0; i < items.length(); i++) {
            JSONObject videoObj = mJSONUtils.getJSONObject(items, i);
            JSONObject snippet = mJSONUtils.getJSONObject(videoObj, SNIPPET);
            JSONObject statistics = mJSONUtils.getJSONObject(videoObj, STATISTICS);
            JSONObject contentDetails = mJSONUtils.getJSONObject(videoObj, CONTENT_DETAILS);

            if(snippet != null){
                // Stays null when the thumbnails or "high" entries are missing, and the same URL
                // is used for both thumbnail sizes.
                String thumbnail = null;
                
                String id = mJSONUtils.getString(videoObj, ID);
                String dateAdded = mJSONUtils.getString(snippet, PUBLISHED_AT);
                String title = mJSONUtils.getString(snippet, TITLE);
                String description = mJSONUtils.getString(snippet, DESCRIPTION);
                
                JSONObject thumbnailsObject = mJSONUtils.getJSONObject(snippet, THUMBNAILS);
                if(thumbnailsObject != null){
                    JSONObject hightObj = mJSONUtils.getJSONObject(thumbnailsObject, HIGH);
                    if(hightObj != null){
                        thumbnail = mJSONUtils.getString(hightObj, URL);
                    }
                }

                Video video = new Video(mPlaylistName);
                video.setTitle(title);
                video.setDescription(description);
                video.setThumbnailImage(thumbnail);
                video.setLargeThumbnailImage(thumbnail);
                video.setId(id);
                // The video id is the format argument of the url_youtube_video string resource.
                video.setLink(mContext.getString(R.string.url_youtube_video, id));

                Date dateAddedValue = getDateAdded(dateAdded);
                video.setDateAdded(dateAddedValue);

                // Without statistics or contentDetails, the views and length are left unset on the
                // Video.
                if(statistics != null){
                    int viewCount = mJSONUtils.getInt(statistics, VIEWCOUNT);
                    video.setViews(viewCount);
                }
                
                if(contentDetails != null){
                    String duration = mJSONUtils.getString(contentDetails, DURATION);
                    video.setLength(duration);
                }

                mVideos.add(video);
            }
        }
    }

    /**
     * Logs a warning and returns null when the text does not match the formatter's pattern.
     */
    public Date getDateAdded(String date) {
        Date dateAdded;
        try {
            dateAdded = mFormatter.parse(date);
        }
        catch (ParseException e) {
            DebugUtils.warn("Failed to parse date: " + date, e);
            dateAdded = null;
        }
        return dateAdded;
    }
}
