/*
 * Merges other video lists into one, keeping first-seen order and skipping videos already present;
 * clear empties it for reuse.
 */
package com.hm.features.inspiration.videos;

public class CombinedVideoList extends VideoList
{

  public CombinedVideoList()
  {

  }

  public void clear()
  {
    mVideos.clear();
  }

  public void add(VideoList videosToAdd)
  {
    for (Video video : videosToAdd.mVideos)
    {
      if (!mVideos.contains(video))
      {
        mVideos.add(video);
      }
    }
  }

}
