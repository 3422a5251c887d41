/*
 * Wraps a gesture-editing handle: the IVelroraSDK constructor obtains a new owned handle from
 * VelroraSDKJNI, and each instance method passes that handle and its arguments to the matching
 * VelroraSDKJNI call, returning its boolean for AREL scene load and save.
 */
package com.velrora.sdk.jni;

import java.io.File;

public class GestureVisual {
  /**
   * Zero once delete has run or when wrapping no object; getCPtr also yields zero for a null
   * wrapper.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public GestureVisual(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(GestureVisual obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees only an owned handle, clearing ownership first so repeat calls, including the one from
   * finalize, free nothing; the handle is zeroed either way.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_GestureVisual(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public GestureVisual(IVelroraSDK velroraSDK) {
    this(VelroraSDKJNI.new_GestureVisual(IVelroraSDK.getCPtr(velroraSDK), velroraSDK), true);
  }
  
  public void reset() {
    VelroraSDKJNI.GestureVisual_reset(swigCPtr, this);
  }
  
  public void select(float x, float y) {
    VelroraSDKJNI.GestureVisual_select(swigCPtr, this, x, y);
  }
  
  public void deselect() {
    VelroraSDKJNI.GestureVisual_deselect(swigCPtr, this);
  }

  public void handleMovement(float x, float y) {
    VelroraSDKJNI.GestureVisual_handleMovement(swigCPtr, this, x, y);
  }
  
  public boolean loadARELScene(File arelFilePath, File indicatorsDirectory) {
    return VelroraSDKJNI.GestureVisual_loadARELScene(swigCPtr, this, arelFilePath, indicatorsDirectory);
  }

  public boolean saveARELScene(File filePath) {
    return VelroraSDKJNI.GestureVisual_saveARELScene(swigCPtr, this, filePath);
  }
  
};
