package com.velrora.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AR engine's debug log: not the real SDK. Writes to the Android log under the
 * tag "Velrora"; with logging disabled only errors are written.
 */
public class VelroraDebug {

    private static final String TAG = "Velrora";
    private static boolean enabled = true;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        log(Log.DEBUG, message);
    }

    public static void log(int level, String message) {
        if (enabled || level >= Log.ERROR)
            Log.println(level, TAG, message);
    }

    public static void printStackTrace(int level, Exception e) {
        log(level, Log.getStackTraceString(e));
    }

    public static void logMemory(Context context) {
        Runtime r = Runtime.getRuntime();
        log(Log.INFO, "memory used " + (r.totalMemory() - r.freeMemory()) / 1024 + " kB of " + r.maxMemory() / 1024 + " kB");
    }
}
