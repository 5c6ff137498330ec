/*
 * Holds a video's URL and YouTube id as set by callers; the fields are package-private, so classes
 * in the model package can also reach them directly.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model;

/**
 * Data model for a YouTube video
 */
public class VideoModel {

    String mUrl;
    String mYoutubeId;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getYoutubeId() {
        return mYoutubeId;
    }

    public void setYoutubeId(String youtubeId) {
        mYoutubeId = youtubeId;
    }
}
