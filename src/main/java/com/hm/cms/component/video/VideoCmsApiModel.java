/*
 * A read-only holder for one CMS video component, reporting itself as the Video API type. It
 * carries the player type, a YouTube id, a plain and an HD video URL and a splash image URL, and
 * has no setters. VideoViewModel reads these getters to decide what to show and play.
 */
package com.hm.cms.component.video;

import com.hm.cms.component.CmsApiComponent;

public class VideoCmsApiModel implements CmsApiComponent {
    private VideoPlayerType playerType;
    private String youtubeVideoId;
    private String videoHdUrl;
    private String videoUrl;
    private String splashImageUrl;
    private String uniqueId;

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.Video;
    }

    public VideoPlayerType getVideoPlayerType() {
        return playerType;
    }

    public String getYoutubeId() {
        return youtubeVideoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getHdVideoUrl() {
        return videoHdUrl;
    }

    public String getSplashImageUrl() {
        return splashImageUrl;
    }
}
