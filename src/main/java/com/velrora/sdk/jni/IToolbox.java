/*
 * Wraps a toolbox handle whose methods each forward the handle and their arguments to the matching
 * VelroraSDKJNI call, covering 3D map creation, loading, saving and extension, camera calibration
 * and scale-offset calibration, and returning that call's boolean where there is one. Callback and
 * configuration objects are passed twice, as their own handle obtained with getCPtr and as the
 * Java object itself.
 */
package com.velrora.sdk.jni;

import java.io.File;

public class IToolbox {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public IToolbox(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(IToolbox obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees the handle only when this wrapper owns it, clearing ownership before the free so
   * repeated calls do nothing; afterwards swigCPtr is zero whether or not it was owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_IToolbox(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void update() {
    VelroraSDKJNI.IToolbox_update(swigCPtr, this);
  }
  
  /**
   * A null callback is passed as handle zero, because getCPtr maps null to 0.
   */
  public void registerToolboxCallback(IToolboxCallback callback) {
    VelroraSDKJNI.IToolbox_registerToolboxCallback(swigCPtr, this, IToolboxCallback.getCPtr(callback), callback);
  }
  
  public void registerSDKCallback(IVelroraSDKCallback callback) {
    VelroraSDKJNI.IToolbox_registerSDKCallback(swigCPtr, this, IVelroraSDKCallback.getCPtr(callback), callback);
  }
  
  public void reset() {
    VelroraSDKJNI.IToolbox_reset(swigCPtr, this);
  }

  public boolean create3DMap(CreateMapConfiguration createMapConfig) {
    return VelroraSDKJNI.IToolbox_create3DMap(swigCPtr, this, CreateMapConfiguration.getCPtr(createMapConfig), createMapConfig);
  }

  public boolean load3DMap(File filePath) {
    return VelroraSDKJNI.IToolbox_load3DMap(swigCPtr, this, filePath);
  }

  public boolean save3DMap(File directory, File file, boolean transformPoseGraph) {
    return VelroraSDKJNI.IToolbox_save3DMap__SWIG_0(swigCPtr, this, directory, file, transformPoseGraph);
  }

  /**
   * Overload without transformPoseGraph, forwarding to a separate VelroraSDKJNI entry rather than
   * supplying a default value here.
   */
  public boolean save3DMap(File directory, File file) {
    return VelroraSDKJNI.IToolbox_save3DMap__SWIG_1(swigCPtr, this, directory, file);
  }

  public boolean start3DMapExtention() {
    return VelroraSDKJNI.IToolbox_start3DMapExtention(swigCPtr, this);
  }

  public boolean stop3DMapExtention() {
    return VelroraSDKJNI.IToolbox_stop3DMapExtention(swigCPtr, this);
  }

  public boolean startCameraCalibration(String trackingConfig) {
    return VelroraSDKJNI.IToolbox_startCameraCalibration(swigCPtr, this, trackingConfig);
  }

  public boolean saveCameraCalibration(File file) {
    return VelroraSDKJNI.IToolbox_saveCameraCalibration(swigCPtr, this, file);
  }

  public boolean startScaleOffsetCalibration(File metricTrackingConfig, String trackingConfigToCalibrate) {
    return VelroraSDKJNI.IToolbox_startScaleOffsetCalibration(swigCPtr, this, metricTrackingConfig, trackingConfigToCalibrate);
  }     
  
};
