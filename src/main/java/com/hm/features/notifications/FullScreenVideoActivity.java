/*
 * Plays the video URL passed in the extra_notification_video_url extra full screen with standard
 * media controls. A spinner shows while the player buffers and hides once buffering ends or
 * rendering starts. A playback error shows the general error dialog, and normal completion closes
 * the activity. The playback position is saved in onPause and restored in onResume.
 */
package com.hm.features.notifications;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.hm.R;
import com.hm.utils.dialogs.ErrorDialog;

public class FullScreenVideoActivity extends AppCompatActivity {

    private ProgressBar mProgressBar;
    private VideoView mVideoView;
    /**
     * Playback position in milliseconds, saved on pause and sought to on resume.
     */
    private int mVideoStopPosition = 0;

    private final MediaPlayer.OnInfoListener onPlayerStateListener = (mp, what, extra) -> {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                mProgressBar.setVisibility(View.GONE);
                break;
            }
        }

        // Returning false reports the info event as not consumed.
        return false;
    };

    private final MediaPlayer.OnErrorListener mOnErrorListener = (mp, what, extra) -> {
        ErrorDialog.showGeneralErrorDialog(FullScreenVideoActivity.this, true);
        // Returning true marks the error as handled, so the completion listener is not called and
        // the activity stays open behind the dialog.
        return true;
    };

    private final MediaPlayer.OnCompletionListener mOnCompletionListener = mp -> {
        FullScreenVideoActivity.this.finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_video);
        mVideoView = (VideoView) findViewById(R.id.notification_video);
        mProgressBar = (ProgressBar) findViewById(R.id.video_buffering_loading_spinner);
        Intent intent = getIntent();
        playVideo(intent.getStringExtra("extra_notification_video_url"));
    }

    private void playVideo(String uriPath) {
        Uri videoUri = Uri.parse(uriPath);

        mVideoView.setOnInfoListener(onPlayerStateListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setVideoURI(videoUri);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // The position is read before pausing so onResume can continue from the same point.
            mVideoStopPosition = mVideoView.getCurrentPosition();
            if(mVideoView.isPlaying()){
                mVideoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // This also runs right after onCreate with position 0, which restarts the already
            // started video from the beginning.
            mVideoView.seekTo(mVideoStopPosition);
            mVideoView.start();
        }
    }
}
