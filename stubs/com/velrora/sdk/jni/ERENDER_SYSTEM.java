package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's render system enum: not the real SDK.
 */
public enum ERENDER_SYSTEM {
    ERENDER_SYSTEM_OPENGL_ES_2_0
}
