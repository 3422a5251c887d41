package com.velrora.sdk.jni;

import java.io.File;

/**
 * Stand-in for the AR engine's SDK callback: not the real SDK. Subclasses override what they
 * need.
 */
public class IVelroraSDKCallback {

    /**
     * No native object stands behind the stand-in.
     */
    public static long getCPtr(IVelroraSDKCallback obj) {
        return 0;
    }

    public void onTrackingEvent(TrackingValuesVector trackingValues) {
    }

    public void onScreenshotSaved(File file) {
    }
}
