/*
 * Gives the nine slider states from libSliderOneProJNI as fixed constants, each holding its own
 * name and the integer its native getter returns at class load. SliderStatus.getState relies on
 * swigToEnum here to turn the native state integer into a constant, so an integer with no constant
 * makes that call throw.
 */
package com.lornetec.slideronepro.lib;

public final class SliderState {
  public final static SliderState SliderState_Idle = new SliderState("SliderState_Idle", libSliderOneProJNI.SliderState_Idle_get());
  public final static SliderState SliderState_Calibrating = new SliderState("SliderState_Calibrating", libSliderOneProJNI.SliderState_Calibrating_get());
  public final static SliderState SliderState_Sliding = new SliderState("SliderState_Sliding", libSliderOneProJNI.SliderState_Sliding_get());
  public final static SliderState SliderState_Timelapsing = new SliderState("SliderState_Timelapsing", libSliderOneProJNI.SliderState_Timelapsing_get());
  public final static SliderState SliderState_StopmotionRunning = new SliderState("SliderState_StopmotionRunning", libSliderOneProJNI.SliderState_StopmotionRunning_get());
  public final static SliderState SliderState_Positioning = new SliderState("SliderState_Positioning", libSliderOneProJNI.SliderState_Positioning_get());
  public final static SliderState SliderState_TimelapseWaiting = new SliderState("SliderState_TimelapseWaiting", libSliderOneProJNI.SliderState_TimelapseWaiting_get());
  public final static SliderState SliderState_RemoteSlide = new SliderState("SliderState_RemoteSlide", libSliderOneProJNI.SliderState_RemoteSlide_get());
  public final static SliderState SliderState_StopmotionPositioning = new SliderState("SliderState_StopmotionPositioning", libSliderOneProJNI.SliderState_StopmotionPositioning_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Uses the value as an index when it fits the array and the constant there matches; otherwise it
   * checks every constant. With native values 0 to 8, swigToEnum(3) returns swigValues[3] at once,
   * while a value such as 12 scans all nine and throws IllegalArgumentException.
   */
  public static SliderState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + SliderState.class + " with value " + swigValue);
  }

  private SliderState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Used by every constant. Besides storing the value, it moves swigNext to value+1, which only
   * the name-only constructor reads.
   */
  private SliderState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private SliderState(String swigName, SliderState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * Listed after the constants, because static fields are set in source order and an earlier array
   * would hold nulls.
   */
  private static SliderState[] swigValues = { SliderState_Idle, SliderState_Calibrating, SliderState_Sliding, SliderState_Timelapsing, SliderState_StopmotionRunning, SliderState_Positioning, SliderState_TimelapseWaiting, SliderState_RemoteSlide, SliderState_StopmotionPositioning };
  private static int swigNext = 0;
}
