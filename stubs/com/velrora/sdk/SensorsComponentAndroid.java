package com.velrora.sdk;

import android.content.Context;
import android.hardware.SensorEventListener;

/**
 * Stand-in for the AR engine's sensors component: not the real SDK. It reads no sensors; tracking
 * is told through IVelroraSDK.markerSeen.
 */
public class SensorsComponentAndroid {

    public SensorsComponentAndroid(Context context) {
    }

    public void registerCallback(SensorEventListener callback) {
    }

    public void release() {
    }

    public void delete() {
    }
}
