package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's camera description: not the real SDK. Only the facing the app
 * starts.
 */
public class Camera {

    public static final int FACE_BACK = 0;
}
