/*
 * Turns playlist JSON into Playlist objects, using each item's snippet.title as the name and its
 * id as the url field. Items without a snippet are skipped. The list is never cleared, so calling
 * handleJsonData again on the same parser appends more playlists.
 */
package com.hm.features.inspiration.videos;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubePlaylistParser implements JsonHandler {

    private static final String ITEMS = "items";
    private static final String SNIPPET = "snippet";
    private static final String TITLE = "title";
    private static final String ID = "id";

    private JSONUtils mJSONUtils = new JSONUtils();
    private List<Playlist> mPlaylists = new ArrayList<Playlist>();

    public Playlist[] getPlaylists() {
        // Returns a new array each time, sized to the current list.
        return mPlaylists.toArray(new Playlist[mPlaylists.size()]);
    }

    @Override
    public void handleJsonData(String json) throws JSONException {
        parse(new JSONObject(json));
    }

    private void parse(JSONObject playlistObject) {
        JSONArray items = mJSONUtils.getJSONArray(playlistObject, ITEMS);
        for (int i = 0; i < items.length(); i++) {
            JSONObject videoObj = mJSONUtils.getJSONObject(items, i);
            JSONObject snippet = mJSONUtils.getJSONObject(videoObj, SNIPPET);
            if (snippet != null) {
                String id = mJSONUtils.getString(videoObj, ID);
                String title = mJSONUtils.getString(snippet, TITLE);
                Playlist playlist = new Playlist();
                playlist.setName(title);
                // The url field holds the raw playlist id, not a full link.
                playlist.setUrl(id);
                mPlaylists.add(playlist);
            }
        }
    }
}
