package com.velrora.sdk.jni;

import android.app.Activity;

/**
 * Stand-in for the AR engine's SDK factory: not the real SDK. Any signature is accepted.
 */
public class VelroraSDK {

    public static IVelroraSDKAndroid CreateVelroraSDKAndroid(Activity activity, String signature) {
        return new IVelroraSDKAndroid();
    }
}
