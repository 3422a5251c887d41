package com.velrora.sdk.jni;

import java.io.File;

/**
 * Stand-in for the AR engine's JNI entry points: not the real SDK. Only the native methods that
 * the wrappers IToolbox, IToolboxCallback and GestureVisual name, so that they compile; nothing
 * calls them.
 */
public class VelroraSDKJNI {

    public static native long new_GestureVisual(long sdk, IVelroraSDK sdkObj);
    public static native void delete_GestureVisual(long ptr);
    public static native void GestureVisual_reset(long ptr, GestureVisual self);
    public static native void GestureVisual_select(long ptr, GestureVisual self, float x, float y);
    public static native void GestureVisual_deselect(long ptr, GestureVisual self);
    public static native void GestureVisual_handleMovement(long ptr, GestureVisual self, float x, float y);
    public static native boolean GestureVisual_loadARELScene(long ptr, GestureVisual self, File arelFile, File indicatorsDirectory);
    public static native boolean GestureVisual_saveARELScene(long ptr, GestureVisual self, File file);

    public static native void delete_IToolbox(long ptr);
    public static native void IToolbox_update(long ptr, IToolbox self);
    public static native void IToolbox_registerToolboxCallback(long ptr, IToolbox self, long cbPtr, IToolboxCallback cb);
    public static native void IToolbox_registerSDKCallback(long ptr, IToolbox self, long cbPtr, IVelroraSDKCallback cb);
    public static native void IToolbox_reset(long ptr, IToolbox self);
    public static native boolean IToolbox_create3DMap(long ptr, IToolbox self, long configPtr, CreateMapConfiguration config);
    public static native boolean IToolbox_load3DMap(long ptr, IToolbox self, File file);
    public static native boolean IToolbox_save3DMap__SWIG_0(long ptr, IToolbox self, File directory, File file, boolean transformPoseGraph);
    public static native boolean IToolbox_save3DMap__SWIG_1(long ptr, IToolbox self, File directory, File file);
    public static native boolean IToolbox_start3DMapExtention(long ptr, IToolbox self);
    public static native boolean IToolbox_stop3DMapExtention(long ptr, IToolbox self);
    public static native boolean IToolbox_startCameraCalibration(long ptr, IToolbox self, String trackingConfig);
    public static native boolean IToolbox_saveCameraCalibration(long ptr, IToolbox self, File file);
    public static native boolean IToolbox_startScaleOffsetCalibration(long ptr, IToolbox self, File metricTrackingConfig, String trackingConfig);

    public static native long new_IToolboxCallback();
    public static native void delete_IToolboxCallback(long ptr);
    public static native void IToolboxCallback_director_connect(IToolboxCallback self, long ptr, boolean memOwn, boolean weakGlobal);
    public static native void IToolboxCallback_change_ownership(IToolboxCallback self, long ptr, boolean takeOrRelease);
    public static native void IToolboxCallback_onStateChanged(long ptr, IToolboxCallback self, int state);
    public static native void IToolboxCallback_onStateChangedSwigExplicitIToolboxCallback(long ptr, IToolboxCallback self, int state);
    public static native void IToolboxCallback_onError(long ptr, IToolboxCallback self, int error);
    public static native void IToolboxCallback_onErrorSwigExplicitIToolboxCallback(long ptr, IToolboxCallback self, int error);
    public static native long IToolboxCallback_onNewMapFeature(long ptr, IToolboxCallback self);
    public static native long IToolboxCallback_onNewMapFeatureSwigExplicitIToolboxCallback(long ptr, IToolboxCallback self);
    public static native void IToolboxCallback_onMapExtended(long ptr, IToolboxCallback self, long features);
    public static native void IToolboxCallback_onMapExtendedSwigExplicitIToolboxCallback(long ptr, IToolboxCallback self, long features);
    public static native long IToolboxCallback_add3DMapTrackingGeometry(long ptr, IToolboxCallback self);
    public static native long IToolboxCallback_add3DMapTrackingGeometrySwigExplicitIToolboxCallback(long ptr, IToolboxCallback self);
    public static native void IToolboxCallback_onCameraCalibrationProgress(long ptr, IToolboxCallback self, long corners, float reprojectionError);
    public static native void IToolboxCallback_onCameraCalibrationProgressSwigExplicitIToolboxCallback(long ptr, IToolboxCallback self, long corners, float reprojectionError);
    public static native void IToolboxCallback_onScaleOffsetCalibrated(long ptr, IToolboxCallback self);
    public static native void IToolboxCallback_onScaleOffsetCalibratedSwigExplicitIToolboxCallback(long ptr, IToolboxCallback self);
}
