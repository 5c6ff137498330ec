/*
 * Accumulates videos into one list, adding each only if the list does not already contain an equal
 * one; add is synchronized.
 */
package com.hm.features.inspiration.videos;

public class AllVideos extends VideoList
{

  public AllVideos()
  {
  }

  public synchronized void add(Video videoToAdd)
  {
    if (!mVideos.contains(videoToAdd))
    {
      mVideos.add(videoToAdd);
    }
  }

}
