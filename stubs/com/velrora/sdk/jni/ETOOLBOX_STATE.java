package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's toolbox state enum: not the real SDK. Only what IToolboxCallback
 * needs to compile; nothing uses it.
 */
public enum ETOOLBOX_STATE {
    ;

    public int swigValue() {
        return ordinal();
    }
}
