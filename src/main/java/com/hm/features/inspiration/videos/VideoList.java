/*
 * Base for video collections: subclasses fill the shared mVideos list, and this class exposes
 * indexed access, the count and in-place sorting.
 */
package com.hm.features.inspiration.videos;

import java.util.ArrayList;
import java.util.Collections;

public abstract class VideoList
{
  protected ArrayList<Video> mVideos;

  public VideoList()
  {
    mVideos = new ArrayList<Video>();
  }

  public Video get(int index)
  {
    return mVideos.get(index);
  }

  /**
   * Sorts newest first, most viewed first, or highest rated first with more raters breaking ties;
   * an unknown sort order leaves the list as is.
   */
  public void sort(int sortOrder)
  {
    switch (sortOrder)
    {
    case SortOrder.SORT_ORDER_DATE_ADDED:
      Collections.sort(mVideos, new SortOrder.DateAddedComparator());
      break;
    case SortOrder.SORT_ORDER_MOST_WATCHED:
      Collections.sort(mVideos, new SortOrder.ViewsComparator());
      break;
    case SortOrder.SORT_ORDER_TOP_RATED:
      Collections.sort(mVideos, new SortOrder.RatingComparator());
      break;
    }
  }

  public int getCount()
  {
    return mVideos.size();
  }

}
