/*
 * Java side of a toolbox callback object: the no-argument constructor creates an owned object
 * through VelroraSDKJNI and then connects this wrapper to it with director_connect. Each callback
 * method picks the plain VelroraSDKJNI entry when the runtime class is exactly IToolboxCallback
 * and the SwigExplicit entry when it is a subclass. Ownership of the underlying object can be
 * moved between the two sides with swigReleaseOwnership and swigTakeOwnership, and this flag
 * decides whether delete frees it.
 */
package com.velrora.sdk.jni;

public class IToolboxCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public IToolboxCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(IToolboxCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_IToolboxCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership before delete, so delete only zeroes swigCPtr and never calls
   * delete_IToolboxCallback.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Updates the Java flag and reports the change through change_ownership; the take variant
   * differs only in passing true, and delete frees the object only while the flag is true.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    VelroraSDKJNI.IToolboxCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VelroraSDKJNI.IToolboxCallback_change_ownership(this, swigCPtr, true);
  }

  public void onStateChanged(ETOOLBOX_STATE newState) {
    if (getClass() == IToolboxCallback.class) VelroraSDKJNI.IToolboxCallback_onStateChanged(swigCPtr, this, newState.swigValue()); else VelroraSDKJNI.IToolboxCallback_onStateChangedSwigExplicitIToolboxCallback(swigCPtr, this, newState.swigValue());
  }

  public void onError(ETOOLBOX_ERROR errorCode) {
    if (getClass() == IToolboxCallback.class) VelroraSDKJNI.IToolboxCallback_onError(swigCPtr, this, errorCode.swigValue()); else VelroraSDKJNI.IToolboxCallback_onErrorSwigExplicitIToolboxCallback(swigCPtr, this, errorCode.swigValue());
  }

  public IGeometry onNewMapFeature() {
    long cPtr = (getClass() == IToolboxCallback.class) ? VelroraSDKJNI.IToolboxCallback_onNewMapFeature(swigCPtr, this) : VelroraSDKJNI.IToolboxCallback_onNewMapFeatureSwigExplicitIToolboxCallback(swigCPtr, this);
    // Returns null when the call yields handle zero; otherwise the IGeometry wrapper is built with
    // ownership false, so deleting or finalizing it never frees the geometry.
    return (cPtr == 0) ? null : new IGeometry(cPtr, false);
  }

  public void onMapExtended(long totalNumberOfFeaturesInCurrentTrackingMap) {
    if (getClass() == IToolboxCallback.class) VelroraSDKJNI.IToolboxCallback_onMapExtended(swigCPtr, this, totalNumberOfFeaturesInCurrentTrackingMap); else VelroraSDKJNI.IToolboxCallback_onMapExtendedSwigExplicitIToolboxCallback(swigCPtr, this, totalNumberOfFeaturesInCurrentTrackingMap);
  }

  public IGeometry add3DMapTrackingGeometry() {
    long cPtr = (getClass() == IToolboxCallback.class) ? VelroraSDKJNI.IToolboxCallback_add3DMapTrackingGeometry(swigCPtr, this) : VelroraSDKJNI.IToolboxCallback_add3DMapTrackingGeometrySwigExplicitIToolboxCallback(swigCPtr, this);
    return (cPtr == 0) ? null : new IGeometry(cPtr, false);
  }

  public void onCameraCalibrationProgress(long collectedCorners, float reprojectionError) {
    if (getClass() == IToolboxCallback.class) VelroraSDKJNI.IToolboxCallback_onCameraCalibrationProgress(swigCPtr, this, collectedCorners, reprojectionError); else VelroraSDKJNI.IToolboxCallback_onCameraCalibrationProgressSwigExplicitIToolboxCallback(swigCPtr, this, collectedCorners, reprojectionError);
  }

  public void onScaleOffsetCalibrated() {
    if (getClass() == IToolboxCallback.class) VelroraSDKJNI.IToolboxCallback_onScaleOffsetCalibrated(swigCPtr, this); else VelroraSDKJNI.IToolboxCallback_onScaleOffsetCalibratedSwigExplicitIToolboxCallback(swigCPtr, this);
  }

  public IToolboxCallback() {
    this(VelroraSDKJNI.new_IToolboxCallback(), true);
    // Runs after this(...) has stored the new handle and set swigCMemOwn to true, passing both so
    // the connection starts from an owned handle.
    VelroraSDKJNI.IToolboxCallback_director_connect(this, swigCPtr, swigCMemOwn, false);
  }

  
};
