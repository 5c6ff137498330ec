/*
 * Opens videos in other apps through ACTION_VIEW intents: YouTube videos by id via a URL built
 * from a string resource, and other videos by URL.
 */
package com.hm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hm.R;
import com.hm.preview.PreviewUtils;

public class VideoUtil {
    public static void playYouTubeVideoWithId(final Context context, final String videoId) {
        // A null id is only warned about; no activity is started.
        if (videoId == null) {
            DebugUtils.warn("Youtube video id was null. Aborting");
        }
        else {
            String youTubeUrl = getYoutubeUrlFromId(context, videoId);

            try {
                Intent playYoutubeVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youTubeUrl));
                // The context may not be an Activity, and starting an activity from one needs
                // FLAG_ACTIVITY_NEW_TASK.
                playYoutubeVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playYoutubeVideoIntent);
            }
            catch (Exception exception) {
                DebugUtils.error("Could not play YouTube video.", exception);
            }
        }
    }

    public static String getYoutubeUrlFromId(Context context, String videoId) {
        // The id fills the format argument of the youtube_play_video_url resource.
        return context.getString(R.string.youtube_play_video_url, videoId);
    }

    public static void playVideoInNativePlayer(Context context, String videoUrl) {
        try {
            // The scheme from PreviewUtils is prefixed to videoUrl to build the full URI.
            Uri uri = Uri.parse(PreviewUtils.getScheme(context) + videoUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "video/*");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception exception) {
            DebugUtils.error("Could not open video in native player", exception);
        }
    }
}
