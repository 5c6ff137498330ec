/*
 * Maps one teaser JSON object to a Teaser. It reads the path, date, title, preamble, image
 * references and video flag from the top level, plus nested category and subcategory objects and a
 * tags array. Every lookup goes through JSONUtils helpers, so what they return for a missing key
 * decides which fields end up null or false.
 */
package com.hm.features.inspiration.life.teaser;

import com.hm.features.inspiration.life.tag.Tag;
import com.hm.utils.json.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeaserParserComponent {

    private static final String ID_DATE = "formattedArticleDate";
    private static final String ID_CATEGORY = "category";
    /**
     * "id" and "title" appear as keys at the top level and inside category and subcategory; each
     * lookup reads a different object, so the shared names do not clash.
     */
    private static final String ID_CATEGORY_ID = "id";
    private static final String ID_CATEGORY_TITLE = "title";
    /**
     * The teaser's headline comes from the top-level "title", and its body comes from "preamble".
     */
    private static final String ID_TITLE = "title";
    private static final String ID_PREAMBLE = "preamble";
    private static final String ID_PATH = "articlePath";
    private static final String ID_SUBCATEGORY = "subcategory";
    private static final String ID_SUBCATEGORY_ID = "id";
    private static final String ID_SUBCATEGORY_TITLE = "title";
    private static final String ID_TAG_TITLE = "tagTitle";
    private static final String ID_TAG_PATH = "tagPath";
    private static final String ID_TAGS = "tags";
    private static final String ID_IMAGE_URL_SMALL = "image-small";
    private static final String ID_IMAGE_URL_LARGE = "image-large";
    private static final String ID_VIDEO = "videoTeaser";

    private JSONUtils mJsonUtils;

    public TeaserParserComponent() {
        mJsonUtils = new JSONUtils();
    }

    public Teaser parseTeaser(JSONObject teaserJson) {
        Teaser teaser = new Teaser();
        teaser.setPath(mJsonUtils.getString(teaserJson, ID_PATH));
        teaser.setDate(mJsonUtils.getString(teaserJson, ID_DATE));

        // Category and subcategory ids and titles are read from the nested objects, not from
        // teaserJson itself.
        parseCategory(mJsonUtils.getJSONObject(teaserJson, ID_CATEGORY), teaser);
        parseSubcategory(mJsonUtils.getJSONObject(teaserJson, ID_SUBCATEGORY), teaser);

        teaser.setHeadline(mJsonUtils.getString(teaserJson, ID_TITLE));
        teaser.setBody(mJsonUtils.getString(teaserJson, ID_PREAMBLE));

        parseImage(teaserJson, teaser);
        parseIsVideo(teaserJson, teaser);

        // Each tag element supplies tagTitle and tagPath, and the tags are added in array order.
        parseTags(mJsonUtils.getJSONArray(teaserJson, ID_TAGS), teaser);

        return teaser;
    }

    private void parseIsVideo(JSONObject teaserJson, Teaser teaser) {
        // The "videoTeaser" flag decides whether the views show the video link text or the article
        // link text.
        teaser.setIsVideoTeaser(mJsonUtils.getBoolean(teaserJson, ID_VIDEO));
    }

    private void parseImage(JSONObject teaserJson, Teaser teaser) {
        teaser.setLargeImage(mJsonUtils.getString(teaserJson, ID_IMAGE_URL_LARGE));
        teaser.setSmallImage(mJsonUtils.getString(teaserJson, ID_IMAGE_URL_SMALL));
    }

    private void parseCategory(JSONObject categoryJson, Teaser teaser) {
        teaser.setCategoryId(mJsonUtils.getString(categoryJson, ID_CATEGORY_ID));
        teaser.setCategoryTitle(mJsonUtils.getString(categoryJson, ID_CATEGORY_TITLE));
    }

    private void parseSubcategory(JSONObject subcategoryJson, Teaser teaser) {
        teaser.setSubcategoryId(mJsonUtils.getString(subcategoryJson, ID_SUBCATEGORY_ID));
        teaser.setSubcategoryTitle(mJsonUtils.getString(subcategoryJson, ID_SUBCATEGORY_TITLE));
    }

    private void parseTags(JSONArray tagsJson, Teaser teaser) {
        for (int i = 0; i < tagsJson.length(); i++) {
            JSONObject tags = mJsonUtils.getJSONObject(tagsJson, i);
            Tag tag = new Tag();
            tag.setTitle(mJsonUtils.getString(tags, ID_TAG_TITLE));
            tag.setPath(mJsonUtils.getString(tags, ID_TAG_PATH));
            teaser.addTag(tag);
        }
    }
}
