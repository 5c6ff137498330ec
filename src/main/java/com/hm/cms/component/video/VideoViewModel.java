/*
 * Wraps a VideoCmsApiModel for the page view layer, passing its values through to
 * VideoComponentView. It reports the Video view type and asks for a bottom divider.
 */
package com.hm.cms.component.video;

import android.text.TextUtils;

import com.hm.cms.component.CmsPageComponent;

public class VideoViewModel implements CmsPageComponent {
    private VideoCmsApiModel mVideoModel;

    public VideoViewModel(VideoCmsApiModel videoModel) {
        mVideoModel = videoModel;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.Video;
    }

    public VideoPlayerType getVideoPlayerType() {
        return mVideoModel.getVideoPlayerType();
    }

    public String getYoutubeId() {
        return mVideoModel.getYoutubeId();
    }

    /**
     * Prefers the plain URL and falls back to the HD one only when the plain URL is null or empty.
     * For example, "" and "hd.mp4" give "hd.mp4".
     */
    public String getVideoUrl() {
        if(!TextUtils.isEmpty(mVideoModel.getVideoUrl())) {
            return mVideoModel.getVideoUrl();
        }
        return mVideoModel.getHdVideoUrl();
    }

    public String getSplashUrl() {
        return mVideoModel.getSplashImageUrl();
    }

    @Override
    public boolean hasBottomDivider() {
        return true;
    }
}
