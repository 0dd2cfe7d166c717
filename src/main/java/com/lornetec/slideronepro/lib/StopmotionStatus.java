/*
 * Wraps a native stop-motion status record by its handle and offers get and set for the frame rate
 * and two shot counters. Each call forwards the handle and this wrapper to libSliderOneProJNI.
 */
package com.lornetec.slideronepro.lib;

public class StopmotionStatus {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected StopmotionStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(StopmotionStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Runs delete when the garbage collector reclaims the wrapper, so an owned record is freed even
   * if delete is never called; an earlier delete makes this call do nothing.
   */
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libSliderOneProJNI.delete_StopmotionStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setFps(float value) {
    libSliderOneProJNI.StopmotionStatus_fps_set(swigCPtr, this, value);
  }
  
  public float getFps() {
    return libSliderOneProJNI.StopmotionStatus_fps_get(swigCPtr, this);
  }
  
  public void setShotCounterUntil(long value) {
    libSliderOneProJNI.StopmotionStatus_shotCounterUntil_set(swigCPtr, this, value);
  }
  
  public long getShotCounterUntil() {
    return libSliderOneProJNI.StopmotionStatus_shotCounterUntil_get(swigCPtr, this);
  }
  
  public void setShotCounterTotalPlanned(long value) {
    libSliderOneProJNI.StopmotionStatus_shotCounterTotalPlanned_set(swigCPtr, this, value);
  }
  
  public long getShotCounterTotalPlanned() {
    return libSliderOneProJNI.StopmotionStatus_shotCounterTotalPlanned_get(swigCPtr, this);
  }
  
  /**
   * Allocates a new native record and marks this wrapper as its owner.
   */
  public StopmotionStatus() {
    this(libSliderOneProJNI.new_StopmotionStatus(), true);
  }
  
}
