package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's native system info: not the real SDK.
 */
public class SystemInfo {

    public static int getAvailableCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
