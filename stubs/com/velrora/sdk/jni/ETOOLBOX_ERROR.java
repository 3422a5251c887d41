package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's toolbox error enum: not the real SDK. Only what IToolboxCallback
 * needs to compile; nothing uses it.
 */
public enum ETOOLBOX_ERROR {
    ;

    public int swigValue() {
        return ordinal();
    }
}
