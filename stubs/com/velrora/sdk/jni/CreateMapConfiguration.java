package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's map configuration: not the real SDK. Only what IToolbox needs to
 * compile; nothing uses it.
 */
public class CreateMapConfiguration {

    public static long getCPtr(CreateMapConfiguration obj) {
        return 0;
    }
}
