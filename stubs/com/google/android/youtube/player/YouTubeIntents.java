package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the YouTube player's intent helpers: not the real SDK. A video plays where the
 * YouTube app is installed.
 */
public class YouTubeIntents {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static boolean canResolvePlayVideoIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
