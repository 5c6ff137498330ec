/*
 * Records which video playlists are selected as the filter list in the page parameters.
 */
package com.hm.metrics.telium.trackables.pageviews;

import com.hm.features.inspiration.videos.Playlist;

public class VideosPageView extends TealiumPageView {

    private static final String UDO_KEY_FILTERS_LIST = "page_filter_list";
    private static final String UDO_KEY_SELECTED_FILTERS_COUNT = "page_filter_count";

    public void setAdditionalData(Playlist[] playlists, boolean[] selectedPlaylist) {
        // Nothing is written unless both arrays are given. The flags are read by playlist
        // position, so the flag array must be at least as long as the playlist array.
        if (playlists != null && selectedPlaylist != null) {

            StringBuilder activePlaylistNames = new StringBuilder();

            for (int i = 0; i < playlists.length; i++) {
                if (selectedPlaylist[i]) {
                    if (activePlaylistNames.length() > 0) {
                        activePlaylistNames.append(":");
                    }
                    activePlaylistNames.append(playlists[i].getName());
                }
            }
            mParams.put(UDO_KEY_FILTERS_LIST, activePlaylistNames.toString());
            // The stored count is the number of playlists, not the number selected: three
            // playlists with one selected give "3".
            mParams.put(UDO_KEY_SELECTED_FILTERS_COUNT, String.valueOf(playlists.length));
        }
    }
}
