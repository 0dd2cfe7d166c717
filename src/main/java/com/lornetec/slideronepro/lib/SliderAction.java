/*
 * Maps the slider action values read from libSliderOneProJNI to four fixed Java constants, in the
 * style of a type-safe enum. Each constant keeps its native integer and its name, swigValue()
 * hands the integer back for native calls, and swigToEnum turns an integer from native code back
 * into the matching constant.
 */
package com.lornetec.slideronepro.lib;

public final class SliderAction {
  public final static SliderAction SliderAction_Loop = new SliderAction("SliderAction_Loop", libSliderOneProJNI.SliderAction_Loop_get());
  public final static SliderAction SliderAction_A_to_B = new SliderAction("SliderAction_A_to_B", libSliderOneProJNI.SliderAction_A_to_B_get());
  public final static SliderAction SliderAction_B_to_A = new SliderAction("SliderAction_B_to_A", libSliderOneProJNI.SliderAction_B_to_A_get());
  public final static SliderAction SliderAction_Near_to_Far = new SliderAction("SliderAction_Near_to_Far", libSliderOneProJNI.SliderAction_Near_to_Far_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the array index first, which works when the values run 0, 1, 2, 3 in declaration order,
   * so swigToEnum(2) returns swigValues[2] at once. Otherwise it scans all four, and throws
   * IllegalArgumentException for any value no constant holds, such as -1.
   */
  public static SliderAction swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + SliderAction.class + " with value " + swigValue);
  }

  private SliderAction(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private SliderAction(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private SliderAction(String swigName, SliderAction swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static SliderAction[] swigValues = { SliderAction_Loop, SliderAction_A_to_B, SliderAction_B_to_A, SliderAction_Near_to_Far };
  private static int swigNext = 0;
}
