/*
 * Turns a playlist JSON response into Video objects. handleJsonData checks the status field, logs
 * the description for any other status, and otherwise reads every entry of the results array,
 * converting the duration to mm:ss text and the publish date to a Date. Videos collect in one list
 * that getVideos returns by reference.
 */
package com.hm.features.inspiration.videos;

import android.text.format.DateFormat;

import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoukuPlaylistParser implements JsonHandler
{
  // Used to identify status of request
  private static final String STATUS_OK = "success";

  // Used to identify samples of metadata
  private final static String ID_TITLE = "title";
  private final static String ID_DESCRIPTION = "desc";
  private static final String ID_VIDEOID = "videoid";
  private static final String ID_LOW_RES_THUMBNAIL = "img";
  private static final String ID_HIGH_RES_THUMBNAIL = "img_hd";
  private static final String ID_VIEWS = "total_pv";
  private static final String ID_LENGTH = "duration";
  private static final String ID_TIMESTAMP = "pubdate";
  private static final String ID_STATUS = "status";
  private static final String ID_REPUTATION = "reputation";

  /**
   * Never cleared, so parsing twice with one parser appends the second response to the first.
   */
  private ArrayList<Video> mVideos;

  /**
   * Each parser has its own formats, which use the default locale and time zone.
   */
  private final SimpleDateFormat mFullDateFormat;
  private final SimpleDateFormat mBasicDateFormat;

  public YoukuPlaylistParser()
  {
    mVideos = new ArrayList<Video>();
    // e.g. 2012-03-30 15:39:35
    mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // e.g. 2012-03-30, just in case.
    mBasicDateFormat = new SimpleDateFormat("yyyy-MM-dd");
  }

  @Override
  public void handleJsonData(String data) throws JSONException
  {
    JSONObject rootObject = new JSONObject(data);

    // A missing status field throws to the caller, as does a missing desc on an error response.
    String status = rootObject.getString(ID_STATUS);
    if (STATUS_OK.equals(status))
    {
      parseVideos(rootObject);
    }
    else
    {
      String errorDescription = rootObject.getString(ID_DESCRIPTION);
      DebugUtils.log("Youko parse error: ", errorDescription);
    }

  }

  private void parseVideos(JSONObject rootObject) throws JSONException
  {
    // A missing or ill-typed field in any entry throws, abandoning the remaining entries while
    // keeping those already added.
    JSONArray results = rootObject.getJSONArray("results");

    int resultsCount = results.length();
    for (int currentVideo = 0; currentVideo < resultsCount; currentVideo++)
    {
      JSONObject videoObject = results.getJSONObject(currentVideo);
      Video currentVideoObject = new Video(null);

      currentVideoObject.setId(videoObject.getString(ID_VIDEOID));
      currentVideoObject.setLink("http://v.youku.com/v_show/id_"
          + videoObject.getString(ID_VIDEOID) + ".html");
      currentVideoObject.setTitle(videoObject.getString(ID_TITLE));
      currentVideoObject.setDescription(videoObject
          .getString(ID_DESCRIPTION));
      currentVideoObject.setViews(videoObject.getInt(ID_VIEWS));

      // The duration in seconds becomes minute and second fields with the hour cleared: 125.7
      // seconds gives minute 2 and second 5, formatted as 02:05. Only minutes within the hour
      // show, so 4530 seconds sets minute 75, which the lenient calendar carries into the hour,
      // giving 15:30.
      double lengthInSeconds = videoObject.getDouble(ID_LENGTH);
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, (int) (lengthInSeconds / 60));
      calendar.set(Calendar.SECOND, (int) (lengthInSeconds % 60));
      currentVideoObject
          .setLength(DateFormat.format("mm:ss", calendar).toString());

      currentVideoObject.setThumbnailImage(videoObject
          .getString(ID_LOW_RES_THUMBNAIL));
      currentVideoObject.setLargeThumbnailImage(videoObject
          .getString(ID_HIGH_RES_THUMBNAIL));

      // The reputation value is stored as the rating used by the top-rated sort.
      currentVideoObject.setRating((float) videoObject
          .getDouble(ID_REPUTATION));

      String dateText = videoObject.getString(ID_TIMESTAMP);
      // Try to parse with our default format. If that fails, try with
      // another basic format. If that does not work, do nothing.
      // "2012-03-30 15:39:35"
      try
      {
        currentVideoObject.setDateAdded(mFullDateFormat.parse(dateText));
      }
      catch (ParseException e)
      {
        // Length above 9 makes substring(0, 10) safe; it retries with just the date part. If both
        // parses fail the date is not set.
        if (dateText.length() > 9)
        {
          // "2012-03-30"
          try
          {
            currentVideoObject.setDateAdded(mBasicDateFormat.parse(dateText
                .substring(0, 10)));
          }
          catch (ParseException e1)
          {
          }
        }
      }

      // Added whether or not a date was parsed.
      mVideos.add(currentVideoObject);
    }
  }

  public ArrayList<Video> getVideos()
  {
    return mVideos;
  }
}
