package com.velrora.sdk.jni;

import android.app.Activity;

import com.velrora.sdk.SensorsComponentAndroid;

/**
 * Stand-in for the AR engine's Android SDK: not the real SDK. It opens the device camera for the
 * app's focus settings and shows no preview.
 */
public class IVelroraSDKAndroid extends IVelroraSDK {

    private static android.hardware.Camera camera;

    IVelroraSDKAndroid() {
    }

    /**
     * Nothing native to load.
     */
    public static void loadNativeLibs() {
    }

    /**
     * Opens the camera on first use. A real camera lists at least one focus mode; where it lists
     * none (Robolectric's), "auto" is set.
     */
    public static synchronized android.hardware.Camera getCamera(Activity activity) {
        if (camera == null) {
            camera = android.hardware.Camera.open();
            android.hardware.Camera.Parameters p = camera.getParameters();
            if (p.getSupportedFocusModes() == null) {
                p.set("focus-mode-values", android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(p);
            }
        }
        return camera;
    }

    public void startCamera(int cameraIndex) {
        getCamera(null);
    }

    public void registerSensorsComponent(SensorsComponentAndroid sensors) {
    }

    @Override
    public void delete() {
        super.delete();
        synchronized (IVelroraSDKAndroid.class) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }
}
