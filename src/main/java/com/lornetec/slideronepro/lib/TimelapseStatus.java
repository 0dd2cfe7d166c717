/*
 * Wraps a native timelapse status record by its handle, exposing shot counters, durations in
 * seconds and a start time, all as long values read and written through libSliderOneProJNI. The
 * wrapper keeps no field values of its own: every getter and setter calls libSliderOneProJNI with
 * the handle.
 */
package com.lornetec.slideronepro.lib;

public class TimelapseStatus {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  /**
   * With cMemoryOwn false, the wrapper only borrows the record: delete then forgets the handle but
   * leaves the record allocated.
   */
  protected TimelapseStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(TimelapseStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The ownership flag is cleared before the native free and the handle is zeroed afterwards, so a
   * second delete or the later finalize finds swigCPtr at 0 and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libSliderOneProJNI.delete_TimelapseStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setShotCounterUntil(long value) {
    libSliderOneProJNI.TimelapseStatus_shotCounterUntil_set(swigCPtr, this, value);
  }
  
  public long getShotCounterUntil() {
    return libSliderOneProJNI.TimelapseStatus_shotCounterUntil_get(swigCPtr, this);
  }
  
  public void setHowLongAreWeHereForSec(long value) {
    libSliderOneProJNI.TimelapseStatus_howLongAreWeHereForSec_set(swigCPtr, this, value);
  }
  
  public long getHowLongAreWeHereForSec() {
    return libSliderOneProJNI.TimelapseStatus_howLongAreWeHereForSec_get(swigCPtr, this);
  }
  
  public void setShotCounterTotalPlanned(long value) {
    libSliderOneProJNI.TimelapseStatus_shotCounterTotalPlanned_set(swigCPtr, this, value);
  }
  
  public long getShotCounterTotalPlanned() {
    return libSliderOneProJNI.TimelapseStatus_shotCounterTotalPlanned_get(swigCPtr, this);
  }
  
  public void setStartTimeEpoch(long value) {
    libSliderOneProJNI.TimelapseStatus_startTimeEpoch_set(swigCPtr, this, value);
  }
  
  public long getStartTimeEpoch() {
    return libSliderOneProJNI.TimelapseStatus_startTimeEpoch_get(swigCPtr, this);
  }
  
  public void setPostponeTimeSec(long value) {
    libSliderOneProJNI.TimelapseStatus_postponeTimeSec_set(swigCPtr, this, value);
  }
  
  public long getPostponeTimeSec() {
    return libSliderOneProJNI.TimelapseStatus_postponeTimeSec_get(swigCPtr, this);
  }
  
  public TimelapseStatus() {
    this(libSliderOneProJNI.new_TimelapseStatus(), true);
  }
  
}
