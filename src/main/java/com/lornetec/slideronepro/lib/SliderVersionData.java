/*
 * Wraps a native record that holds a device identifier in three long parts and hardware and
 * firmware versions as major and minor shorts. Each accessor passes the stored handle and this
 * wrapper to libSliderOneProJNI and does no checking of its own. Ownership decides freeing: the
 * public constructor gets a fresh record and owns it, while a wrapper built with cMemoryOwn false
 * drops its handle on delete without freeing it.
 */
package com.lornetec.slideronepro.lib;

public class SliderVersionData {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected SliderVersionData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Gives 0 for a null wrapper, so a native call that takes this handle receives 0 instead of a
   * NullPointerException being thrown here.
   */
  protected static long getCPtr(SliderVersionData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clears swigCMemOwn before the native free and zeroes swigCPtr in every case, so repeat calls
   * fall through the first check.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libSliderOneProJNI.delete_SliderVersionData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setUniqueID_Low(long value) {
    libSliderOneProJNI.SliderVersionData_uniqueID_Low_set(swigCPtr, this, value);
  }
  
  public long getUniqueID_Low() {
    return libSliderOneProJNI.SliderVersionData_uniqueID_Low_get(swigCPtr, this);
  }
  
  public void setUniqueID_Mid(long value) {
    libSliderOneProJNI.SliderVersionData_uniqueID_Mid_set(swigCPtr, this, value);
  }
  
  public long getUniqueID_Mid() {
    return libSliderOneProJNI.SliderVersionData_uniqueID_Mid_get(swigCPtr, this);
  }
  
  public void setUniqueID_High(long value) {
    libSliderOneProJNI.SliderVersionData_uniqueID_High_set(swigCPtr, this, value);
  }
  
  public long getUniqueID_High() {
    return libSliderOneProJNI.SliderVersionData_uniqueID_High_get(swigCPtr, this);
  }
  
  public void setHardwareVersionMinor(short value) {
    libSliderOneProJNI.SliderVersionData_hardwareVersionMinor_set(swigCPtr, this, value);
  }
  
  public short getHardwareVersionMinor() {
    return libSliderOneProJNI.SliderVersionData_hardwareVersionMinor_get(swigCPtr, this);
  }
  
  public void setHardwareVersionMajor(short value) {
    libSliderOneProJNI.SliderVersionData_hardwareVersionMajor_set(swigCPtr, this, value);
  }
  
  public short getHardwareVersionMajor() {
    return libSliderOneProJNI.SliderVersionData_hardwareVersionMajor_get(swigCPtr, this);
  }
  
  public void setFirmwareVersionMinor(short value) {
    libSliderOneProJNI.SliderVersionData_firmwareVersionMinor_set(swigCPtr, this, value);
  }
  
  public short getFirmwareVersionMinor() {
    return libSliderOneProJNI.SliderVersionData_firmwareVersionMinor_get(swigCPtr, this);
  }
  
  public void setFirmwareVersionMajor(short value) {
    libSliderOneProJNI.SliderVersionData_firmwareVersionMajor_set(swigCPtr, this, value);
  }
  
  public short getFirmwareVersionMajor() {
    return libSliderOneProJNI.SliderVersionData_firmwareVersionMajor_get(swigCPtr, this);
  }
  
  /**
   * Passing true makes this wrapper responsible for freeing the new record.
   */
  public SliderVersionData() {
    this(libSliderOneProJNI.new_SliderVersionData(), true);
  }
  
}
