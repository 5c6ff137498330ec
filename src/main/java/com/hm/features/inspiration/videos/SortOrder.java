package com.hm.features.inspiration.videos;

import android.content.Context;

import com.hm.text.Texts;

import java.util.Comparator;

public class SortOrder
{
  /** Represents the "date added" sort order */
  public static final int SORT_ORDER_DATE_ADDED = 0;
  /** Represents the "views" sort order */
  public static final int SORT_ORDER_MOST_WATCHED = 1;
  /** Represents the "ratings" sort order */
  public static final int SORT_ORDER_TOP_RATED = 2;

  /**
   * Generates an array of names for the three sort order options.
   * 
   * @param context
   *          A context for generating the correct text resource.
   * @return An array of Strings in the same order as the three sort orders.
   */
  public static String[] getSortOrderNames(Context context)
  {
    // Index order must match the SORT_ORDER constants, since the selected index is used as the
    // sort order.
    return new String[] {
        Texts.get(context, "videos.sort.order.date.added"),
        Texts.get(context, "videos.sort.order.views"),
        Texts.get(context, "videos.sort.order.rating") };
  }

  /**
   * Newest first; a null date added throws here.
   */
  public static class DateAddedComparator implements Comparator<Video>
  {
    @Override
    public int compare(Video video1, Video video2)
    {
      return video2.getDateAdded().compareTo(video1.getDateAdded());
    }

  }

  /**
   * Most viewed first; subtraction can overflow for view counts far apart near the int limits.
   */
  public static class ViewsComparator implements Comparator<Video>
  {
    @Override
    public int compare(Video video1, Video video2)
    {
      return video2.getViews() - video1.getViews();
    }

  }

  /**
   * Highest rating first; equal ratings fall back to more raters first.
   */
  public static class RatingComparator implements Comparator<Video>
  {
    @Override
    public int compare(Video video1, Video video2)
    {
      float ratingDifference = video1.getRating()
          - video2.getRating();
      if (ratingDifference < 0)
      {
        return 1;
      }
      else if (ratingDifference > 0)
      {
        return -1;
      }
      else
      {
        // Use number of raters as a secondary comparison if the ratings are
        // equal
        return video2.getNumberOfRaters()
            - video1.getNumberOfRaters();
      }
    }

  }

}
