/*
 * Wraps a VideoView that starts playing as soon as a model with a video address is loaded. The
 * prepared listener makes every playback loop with the sound off, and the current model is
 * remembered so binding the same one again changes nothing.
 */
package com.hm.cms.component.overlay;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the overlay's video in place, muted and looping.
 */
public class OverlayVideoView extends FrameLayout {

    private OverlayVideoModel mModel;
    private final VideoView mVideoView;

    public OverlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Set on prepare because the MediaPlayer only exists then; it runs again for each
                // new address.
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
            }
        });
    }

    public void loadModel(OverlayVideoModel model) {
        // The same model instance again is ignored, so rebinding does not restart the clip.
        if (model == mModel) {
            return;
        }
        mModel = model;
        // An empty or null address keeps the new model but leaves the video view as it was.
        if (!TextUtils.isEmpty(model.getVideoUrl())) {
            mVideoView.setVideoURI(Uri.parse(model.getVideoUrl()));
            mVideoView.start();
        }
    }
}
