/*
 * Wraps a native status record by its handle and gives typed get and set calls for each of its
 * fields. Enum fields cross the boundary as integers: setters send swigValue() and getters turn
 * the returned integer back with swigToEnum. The public constructor allocates and owns a new
 * record, while the protected one can wrap a record it never frees.
 */
package com.lornetec.slideronepro.lib;

public class SliderStatus {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected SliderStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SliderStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so that two threads, or finalize and a direct call, cannot both pass the
   * ownership check and free the record twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libSliderOneProJNI.delete_SliderStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * A null value throws NullPointerException at value.swigValue() before any native call is made.
   */
  public void setState(SliderState value) {
    libSliderOneProJNI.SliderStatus_state_set(swigCPtr, this, value.swigValue());
  }
  
  /**
   * Throws IllegalArgumentException if the native state integer matches no SliderState constant.
   */
  public SliderState getState() {
    return SliderState.swigToEnum(libSliderOneProJNI.SliderStatus_state_get(swigCPtr, this));
  }
  
  public void setPosition(float value) {
    libSliderOneProJNI.SliderStatus_position_set(swigCPtr, this, value);
  }
  
  public float getPosition() {
    return libSliderOneProJNI.SliderStatus_position_get(swigCPtr, this);
  }
  
  public void setBatteryLevel(float value) {
    libSliderOneProJNI.SliderStatus_batteryLevel_set(swigCPtr, this, value);
  }
  
  public float getBatteryLevel() {
    return libSliderOneProJNI.SliderStatus_batteryLevel_get(swigCPtr, this);
  }
  
  public void setIsCalibrated(short value) {
    libSliderOneProJNI.SliderStatus_isCalibrated_set(swigCPtr, this, value);
  }
  
  public short getIsCalibrated() {
    return libSliderOneProJNI.SliderStatus_isCalibrated_get(swigCPtr, this);
  }
  
  public void setLastSliderAction(SliderAction value) {
    libSliderOneProJNI.SliderStatus_lastSliderAction_set(swigCPtr, this, value.swigValue());
  }
  
  /**
   * Like getState, this throws IllegalArgumentException when the stored integer is none of the
   * four SliderAction values.
   */
  public SliderAction getLastSliderAction() {
    return SliderAction.swigToEnum(libSliderOneProJNI.SliderStatus_lastSliderAction_get(swigCPtr, this));
  }
  
  public void setMotorOverloadFlag(short value) {
    libSliderOneProJNI.SliderStatus_motorOverloadFlag_set(swigCPtr, this, value);
  }
  
  public short getMotorOverloadFlag() {
    return libSliderOneProJNI.SliderStatus_motorOverloadFlag_get(swigCPtr, this);
  }
  
  public SliderStatus() {
    this(libSliderOneProJNI.new_SliderStatus(), true);
  }
  
}
