/*
 * Shows one video component as a splash image with a centred play button, and starts playback when
 * tapped. The constructor builds the child views once. loadModel then stores a VideoViewModel,
 * loads the splash image and sets the click listener. Both the splash URL and the playback route
 * follow the model's VideoPlayerType. YouTube videos use a thumbnail URL built from the id and the
 * YouTube player. Other videos use the model's splash URL and the native player with the model's
 * video URL.
 */
package com.hm.cms.component.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hm.R;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.VideoUtil;
import com.hm.utils.json.UrlUtil;

public class VideoComponentView extends FrameLayout implements CmsPageComponentView<VideoViewModel> {
    private AspectLockedImageView mSplashImage;
    private ImageView mPlayButtonImage;
    private VideoViewModel mVideoViewModel;

    /**
     * The order of addView calls sets the stacking in this FrameLayout. The splash image is at the
     * bottom, the play button above it, and the pressed-state overlay on top so it tints
     * everything when pressed.
     */
    public VideoComponentView(Context context) {
        super(context);
        initSplashImage();
        initPlayButtonImage();
        initPressedStateOverlay();
    }

    @Override
    public void loadModel(VideoViewModel videoViewModel) {
        // Passing the same instance again returns early, so the image is not reloaded. A different
        // instance with equal content still reloads.
        if(videoViewModel == mVideoViewModel)return;
        mVideoViewModel = videoViewModel;
        loadSplashScreen();
        setClickListener();
    }

    @Override
    public VideoViewModel getModel() {
        return mVideoViewModel;
    }

    private void initSplashImage() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mSplashImage = new AspectLockedImageView(getContext());
        mSplashImage.setLayoutParams(params);
        mSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height is the dimension that changes, kept at a 4:3 ratio to the width, so the splash
        // keeps its shape at any width.
        mSplashImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, 4.f / 3.f);

        addView(mSplashImage);
    }

    private void initPressedStateOverlay() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View overlay = new View(getContext());
        overlay.setLayoutParams(params);
        overlay.setBackgroundResource(R.drawable.general_view_pressed_overlay);

        addView(overlay);
    }

    private void initPlayButtonImage() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        mPlayButtonImage = new ImageView(getContext());
        mPlayButtonImage.setLayoutParams(params);
        mPlayButtonImage.setImageResource(R.drawable.fashionvideos_btn_play);

        addView(mPlayButtonImage);
    }

    private void loadSplashScreen() {
        VideoPlayerType videoPlayerType = mVideoViewModel.getVideoPlayerType();
        String splashScreenUrl = null;

        // The switch has no default and covers both constants. A null player type throws
        // NullPointerException, because switching on a null enum does.
        switch (videoPlayerType) {
            case YOUTUBE:
                String youtubeId = mVideoViewModel.getYoutubeId();
                String youtubeThumbnailBase = getResources().getString(R.string.youtube_thumb_base_url);
                // The URL is the resource base, then the id, then "/0.jpg". For id "abc" the
                // result is base + "abc/0.jpg".
                splashScreenUrl = youtubeThumbnailBase + youtubeId + "/0.jpg";
                break;
            case HM_VIDEO:
                splashScreenUrl = mVideoViewModel.getSplashUrl();
                break;
        }

        UrlUtil util = new UrlUtil();
        // The chosen URL is passed through UrlUtil before loading, for both player types.
        splashScreenUrl = util.createImageUrl(getContext(), splashScreenUrl);
        ImageLoader.getInstance(getContext())
                .load(splashScreenUrl)
                .into(mSplashImage);
    }

    private void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the field when clicked, not when set. A tap therefore uses
                // whatever model was loaded most recently.
                VideoPlayerType videoPlayerType = mVideoViewModel.getVideoPlayerType();

                switch (videoPlayerType) {
                    case YOUTUBE:
                        String youtubeVideoId = mVideoViewModel.getYoutubeId();
                        VideoUtil.playYouTubeVideoWithId(getContext(), youtubeVideoId);
                        break;
                    case HM_VIDEO:
                        String videoUrl = mVideoViewModel.getVideoUrl();
                        VideoUtil.playVideoInNativePlayer(getContext(), videoUrl);
                        break;
                }
            }
        });
    }
}
