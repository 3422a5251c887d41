package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube standalone player: not the real SDK. Opens the video's watch page in
 * the YouTube app.
 */
public class YouTubeStandalonePlayer {

    /**
     * The key, start time, autoplay and lightbox flags are ignored, unlike the real player.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)).setPackage(YouTubeIntents.YOUTUBE_PACKAGE);
    }
}
