/*
 * Turns a JSON object into a VideoModel holding its url and youtubeId strings, returning null for
 * a null object.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.parsers;

import com.hm.features.inspiration.campaigns.scrollviewer.model.VideoModel;
import com.hm.utils.json.JSONUtils;

import org.json.JSONObject;

/**
 * Module to parse a {@link VideoModel} from JSON.
 */
public class VideoParserModule {

	private static final String KEY_YOUTUBE_ID = "youtubeId";

	private static final String KEY_URL = "url";

	JSONUtils mJSONUtils = new JSONUtils();

	/**
	 * Both fields are copied as read and neither is validated.
	 */
	public VideoModel parseVideoModel(JSONObject json) {
		if (json == null) {
			return null;
		}
		VideoModel model = new VideoModel();

		model.setUrl(mJSONUtils.getString(json, KEY_URL));
		model.setYoutubeId((mJSONUtils.getString(json, KEY_YOUTUBE_ID)));
		return model;
	}
}
