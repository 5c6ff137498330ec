/*
 * Parses a JSON response whose root holds a teasers array into Teaser objects. handleJsonData
 * replaces the previous results and getTagSearchResults hands out the same list afterwards;
 * entries lacking a required field are dropped rather than failing the whole parse.
 */
package com.hm.features.inspiration.life.tag;

import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.scom.JsonHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSearchResultParser implements JsonHandler
{

  // #teasers array
  private final static String ID_TEASERS = "teasers";

  // #teaser json object and associated data
  private final static String ID_TITLE = "title";
  private final static String ID_PREAMBLE = "preamble";
  private final static String ID_DATE = "formattedArticleDate";
  private final static String ID_IMAGE_URL = "image-small";
  private final static String ID_PATH = "articlePath";

  /**
   * One list reused for every parse and returned by reference, so callers see later parses change
   * it.
   */
  private final ArrayList<Teaser> mTagSearchResults;

  public TagSearchResultParser()
  {
    mTagSearchResults = new ArrayList<Teaser>();
  }

  @Override
  public void handleJsonData(String data) throws JSONException
  {
    JSONObject rootObject = new JSONObject(data);

    JSONArray results = rootObject.getJSONArray(ID_TEASERS);
    int resultCount = results.length();

    // Cleared only after the root and the array have parsed, so a payload that throws earlier
    // leaves the previous results in place; an entry that is not an object throws mid-loop and
    // leaves a partial list.
    mTagSearchResults.clear();
    for (int i = 0; i < resultCount; i++)
    {
      Teaser searchResult = parseSearchResult(results.getJSONObject(i));
      if (searchResult != null)
      {
        mTagSearchResults.add(searchResult);
      }
    }
  }

  /**
   * Returns null if preamble, formatted date, title or path is missing, since getString then
   * throws; the image is the only optional field.
   */
  private Teaser parseSearchResult(JSONObject searchResult)
  {
    Teaser teaser = new Teaser();

    try
    {
      teaser.setBody(searchResult.getString(ID_PREAMBLE));
      teaser.setHeadline(searchResult.getString(ID_TITLE));
      teaser.setDate(searchResult.getString(ID_DATE));

      if (searchResult.has(ID_IMAGE_URL))
      { // may have no image
        teaser.setImageUrl(searchResult.getString(ID_IMAGE_URL));
      }

      teaser.setPath(searchResult.getString(ID_PATH));
    }
    catch (JSONException e)
    {
      teaser = null;
    }

    return teaser;
  }

  public ArrayList<Teaser> getTagSearchResults()
  {
    return mTagSearchResults;
  }

}
