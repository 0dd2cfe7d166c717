/*
 * Names the seven kinds of response that libSliderOneProJNI reports, each a constant whose integer
 * comes from a native getter when the class is first loaded. Code that receives a raw integer
 * calls swigToEnum to get the constant back, and toString gives the constant's own name.
 */
package com.lornetec.slideronepro.lib;

public final class SliderBleResponse {
  public final static SliderBleResponse SliderBleResponse_TimelapseStatus = new SliderBleResponse("SliderBleResponse_TimelapseStatus", libSliderOneProJNI.SliderBleResponse_TimelapseStatus_get());
  public final static SliderBleResponse SliderBleResponse_Configuration = new SliderBleResponse("SliderBleResponse_Configuration", libSliderOneProJNI.SliderBleResponse_Configuration_get());
  public final static SliderBleResponse SliderBleResponse_Version = new SliderBleResponse("SliderBleResponse_Version", libSliderOneProJNI.SliderBleResponse_Version_get());
  public final static SliderBleResponse SliderBleResponse_GeneralStatus = new SliderBleResponse("SliderBleResponse_GeneralStatus", libSliderOneProJNI.SliderBleResponse_GeneralStatus_get());
  public final static SliderBleResponse SliderBleResponse_DefaultResponse = new SliderBleResponse("SliderBleResponse_DefaultResponse", libSliderOneProJNI.SliderBleResponse_DefaultResponse_get());
  public final static SliderBleResponse SliderBleResponse_StopmotionStatus = new SliderBleResponse("SliderBleResponse_StopmotionStatus", libSliderOneProJNI.SliderBleResponse_StopmotionStatus_get());
  public final static SliderBleResponse SliderBleResponse_Unknown = new SliderBleResponse("SliderBleResponse_Unknown", libSliderOneProJNI.SliderBleResponse_Unknown_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The index shortcut is taken only when the value lies inside the seven-slot array and the
   * constant in that slot holds the same value. For example, if native values run 0 to 6, a value
   * of 4 returns swigValues[4], while 9 fails the bound check, matches nothing in the scan and
   * throws IllegalArgumentException.
   */
  public static SliderBleResponse swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + SliderBleResponse.class + " with value " + swigValue);
  }

  private SliderBleResponse(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private SliderBleResponse(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private SliderBleResponse(String swigName, SliderBleResponse swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * Must stay below the constant fields, because static fields are set in source order. Moved
   * above them, the array would hold nulls and swigToEnum would fail.
   */
  private static SliderBleResponse[] swigValues = { SliderBleResponse_TimelapseStatus, SliderBleResponse_Configuration, SliderBleResponse_Version, SliderBleResponse_GeneralStatus, SliderBleResponse_DefaultResponse, SliderBleResponse_StopmotionStatus, SliderBleResponse_Unknown };
  private static int swigNext = 0;
}
