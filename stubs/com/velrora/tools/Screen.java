package com.velrora.tools;

import android.app.Activity;

import com.velrora.sdk.jni.ESCREEN_ROTATION;

/**
 * Stand-in for the AR engine's screen tools: not the real SDK.
 */
public class Screen {

    public static ESCREEN_ROTATION getRotation(Activity activity) {
        return ESCREEN_ROTATION.values()[activity.getWindowManager().getDefaultDisplay().getRotation()];
    }
}
