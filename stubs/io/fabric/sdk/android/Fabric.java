package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit loader: not the real SDK. The kits here need no start.
 */
public class Fabric {

    /**
     * Empty here, unlike the real Fabric, which starts the given kits.
     */
    public static void with(Context context, Kit... kits) {
    }
}
