package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's screen rotation enum: not the real SDK. In the order of
 * android.view.Surface.ROTATION_0 to ROTATION_270.
 */
public enum ESCREEN_ROTATION {
    ESCREEN_ROTATION_0,
    ESCREEN_ROTATION_90,
    ESCREEN_ROTATION_180,
    ESCREEN_ROTATION_270
}
