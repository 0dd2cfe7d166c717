/*
 * Wraps one native settings record by its handle, reads and writes its buzzer flag through
 * libSliderOneProJNI, and frees the record from delete or finalize.
 */
package com.lornetec.slideronepro.lib;

public class SliderSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected SliderSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SliderSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees the record only if this wrapper owns it, clearing the flag first so a second call or a
   * later finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libSliderOneProJNI.delete_SliderSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setIsBuzzerMuted(short value) {
    libSliderOneProJNI.SliderSettings_isBuzzerMuted_set(swigCPtr, this, value);
  }
  
  public short getIsBuzzerMuted() {
    return libSliderOneProJNI.SliderSettings_isBuzzerMuted_get(swigCPtr, this);
  }
  
  public SliderSettings() {
    this(libSliderOneProJNI.new_SliderSettings(), true);
  }
  
}
