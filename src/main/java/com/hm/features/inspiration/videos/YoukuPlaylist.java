/*
 * Fetches the playlist from the web service through YoukuPlaylistParser, keeps the parsed videos
 * as this playlist's contents and adds each to the shared AllVideos, which ignores ones it already
 * holds. populate makes its own parser and requests the full list; getFirstVideo uses the caller's
 * parser and the one-result service.
 */
package com.hm.features.inspiration.videos;

import android.content.Context;

import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;

public class YoukuPlaylist extends Playlist
{

  private boolean mHaveFinishedPopulating = false;

  public YoukuPlaylist()
  {

  }

  @Override
  public void populate(Context context, AllVideos allVideos)
  {
    SuperParser sp = SuperParserFactory.create();

    YoukuPlaylistParser xmlHandler = new YoukuPlaylistParser();
    sp.getData(context, WebService.Service.YOUKO_PLAYLIST, xmlHandler);
    // Replaces any earlier contents with the list the handler built during getData.
    mVideos = xmlHandler.getVideos();
    // Add all fetched videos to the AllVideos class, to be handled.
    for (Video video : mVideos)
    {
      allVideos.add(video);
    }
    // Set after any completed fetch, even one that found no videos.
    mHaveFinishedPopulating = true;
  }

  @Override
  public void getFirstVideo(Context context,
                            SuperParser superParser,
                            AllVideos allVideos)
  {
    YoukuPlaylistParser xmlHandler = new YoukuPlaylistParser();
    superParser.getData(context, WebService.Service.YOUKO_PLAYLIST_ONE_RESULT,
        xmlHandler);
    mVideos = xmlHandler.getVideos();
    // Add all fetched videos to the AllVideos class, to be handled.
    for (Video video : mVideos)
    {
      allVideos.add(video);
    }
    mHaveFinishedPopulating = true;
  }

  @Override
  public boolean haveFinishedPopulating()
  {
    return mHaveFinishedPopulating;
  }

}
