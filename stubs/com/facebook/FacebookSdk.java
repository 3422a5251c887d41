package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's setup: not the real SDK. Nothing to set up.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationName(String name) {
    }
}
