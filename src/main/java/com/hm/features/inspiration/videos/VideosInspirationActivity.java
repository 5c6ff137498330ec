package com.hm.features.inspiration.videos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.Date;

/**
 * This activity functions with a method that uses threads to fetch the latest videos from all
 * playlists. 
 */
public class VideosInspirationActivity extends HMActivity implements VideoPreviewImageSwitcher.CouldNotPlayListener {
  private Context mContext;
  /** The image for the latest video */
  private VideoPreviewImageSwitcher mLatestVideo;
  private Playlist[] mPlaylists;
  private AllVideos mAllVideos;

  public VideosInspirationActivity() {
    super(-1, false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inspiration_videos);

    // The application context is kept because worker threads use it after the activity may be
    // gone.
    mContext = getApplicationContext();

    final View listOverlay = findViewById(R.id.inspiration_more_imageview_list_pressed_overlay);
    final View list = findViewById(R.id.inspiration_more_imageview_list);

    list.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
      @Override
      public void run() {
        if (VideoPreviewImageSwitcher.isTouchEnabled()) {
          listOverlay.setVisibility(View.VISIBLE);
        }
      }
    }, new Runnable() {
      @Override
      public void run() {
      }
    }, new Runnable() {
      @Override
      public void run() {
        if (VideoPreviewImageSwitcher.isTouchEnabled()) {
          listOverlay.setVisibility(View.INVISIBLE);
        }
      }
    }, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (VideoPreviewImageSwitcher.isTouchEnabled()) {
          // Locks touch before opening the list so a double tap starts only one activity. onResume
          // turns touch back on.
          VideoPreviewImageSwitcher.setTouchEnabled(false);
          startActivity(new Intent(mContext, VideosActivity.class));
        }
      }
    }));

    mLatestVideo = (VideoPreviewImageSwitcher) findViewById(R.id.inspiration_more_imageview_latest);
    mLatestVideo.setCouldNotPlayListener(this);
    mLatestVideo.showSpinner();

    // The window background is not needed here, remove it to save memory.
    getWindow().setBackgroundDrawable(null);

    load();
  }

  @Override
  protected void onResume() {
    super.onResume();

    findViewById(R.id.inspiration_more_imageview_list_pressed_overlay).setVisibility(View.INVISIBLE);
    mLatestVideo.hideOverlay();
    // Undoes the lock taken when a video or the list was opened, once the user returns.
    VideoPreviewImageSwitcher.setTouchEnabled(true);
  }

  /**
   * Loads a list of playlists (YouTube, or Youku for China), gets the first video from each
   * respectively and selects the most recent one.
   * When done, shows it on screen.
   */
  private void load() {
    // Create a new video fetching thread for each playlist.
    // This is the first thread, its only job is to fetch the playlists, then it will start the 
    // other threads and when the other threads are finished, call the UI thread again to show the image. 
    Thread playlistLoaderThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Runs off the UI thread because fetching playlists is network work. Only the results go
        // back through runOnUiThread.
        SuperParser sp = SuperParserFactory.create();

        // if the locale country is China
        if ("cn".equals(LocalizationFramework.getLocaleCountry(mContext))) {
          // init with youku data
          mPlaylists = new Playlist[] {new YoukuPlaylist()};
        }
        else {
          // init with youtube data
          YouTubePlaylistParser playlistParser = new YouTubePlaylistParser();
          sp.getData(mContext, WebService.Service.YOUTUBE_PLAYLISTS, playlistParser);
          mPlaylists = playlistParser.getPlaylists();
        }

        mAllVideos = new AllVideos();

        if (mPlaylists == null || mPlaylists.length == 0) {
          // No playlists were obtained, show the no preview picture as a placeholder.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mLatestVideo.onImageNotLoaded();
            }
          });
        }
        else {
          // We got some playlists, so start processing them in separate threads
          // Start 1 thread per playlist and then this thread will wait for all others to finish
          // and then continue.
          Thread[] threads = new Thread[mPlaylists.length];

          for (int i = 0; i < threads.length; i++) {
            // Captured as final so each worker fills its own playlist. All workers write into the
            // same mAllVideos.
            final Playlist p = mPlaylists[i];
            threads[i] = new Thread(new Runnable() {
              @Override
              public void run() {
                SuperParser superParser = SuperParserFactory.create();
                p.getFirstVideo(mContext, superParser, mAllVideos);
              }
            });

            threads[i].start();
          }

          // Wait for all threads to finish.
          boolean done = false;

          // Until every playlist has finished populating, check again in 200 ms.
          while (!done) {
            // Polls each playlist's own finished flag instead of joining the threads. It waits
            // until every playlist reports done.
            done = true;
            for (int i = 0; i < threads.length; i++) {
              // If a playlist never reports finished, this loop never ends.
              if (!mPlaylists[i].haveFinishedPopulating()) {
                done = false;
                try {
                  Thread.sleep(200);
                }
                catch (InterruptedException e) {
                  // No action needed
                }

                // Starts the scan over after each sleep, so the playlists are checked again from
                // the first one.
                break;
              }
            }
          }

          // let UI thread do the work of showing the image        
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Any failure here, such as an empty mAllVideos or a missing date, falls back to the
              // no-preview image.
              try {
                // find the latest video from all of the thumbnails
                Video newest = mAllVideos.get(0);
                for (int i = 1; i < mAllVideos.getCount(); i++) {
                  Date uploadDate = mAllVideos.get(i).getDateAdded();
                  // Keeps the earlier video on equal dates, so the first one found among ties
                  // wins.
                  if (uploadDate.after(newest.getDateAdded())) {
                    newest = mAllVideos.get(i);
                  }
                }

                mLatestVideo.setVideo(newest);
              }
              catch (Exception e) {
                mLatestVideo.onImageNotLoaded();
                DebugUtils.log("Could not set an image for latest fashion video.");
              }
            }
          });
        }
      }
    });

    playlistLoaderThread.start();
  }

  @Override
  protected void restartActivity() {
    // intentionally left empty
  }  

  @Override
  public void couldNotPlay() {
    // if the device is online, but the video could not be played, show an error dialog.
    if (ErrorDialog.verifyInternetConnection(VideosInspirationActivity.this, false)) {
      ErrorDialog.showErrorDialog(VideosInspirationActivity.this, R.string.general_something_wrong, null);
    }
  }
} // end class VideosInspirationActivity
