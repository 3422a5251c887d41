package com.velrora.tools;

import android.os.Build;

/**
 * Stand-in for the AR engine's system info tools: not the real SDK.
 */
public class SystemInfo {

    public static String getDeviceABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "unknown";
    }
}
