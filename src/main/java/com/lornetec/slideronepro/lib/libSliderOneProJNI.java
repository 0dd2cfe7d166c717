/*
 * Declares the native entry points behind the Java wrappers, in four groups. These are getters for
 * limits and enum values, get/set pairs for each struct field, new/delete pairs for each struct,
 * and the protocol functions that libSliderOnePro forwards to. Struct calls address native memory
 * through a long returned by new_, together with the Java wrapper object, which keeps that wrapper
 * reachable while native code uses the address. Nothing here loads the library, so a call throws
 * UnsatisfiedLinkError unless the library has been loaded beforehand.
 */
package com.lornetec.slideronepro.lib;

/**
 * All members are static and the class holds no state. It only binds Java signatures to native
 * symbols, so renaming a method or changing a parameter type breaks the link when that method is
 * called.
 */
public class libSliderOneProJNI {
  /**
   * These back the four libSliderOneProConstants fields. MIN_SPEED alone comes back as a double,
   * matching its double field there.
   */
  public final static native int MIN_POSITION_get();
  public final static native int MAX_POSITION_get();
  public final static native double MIN_SPEED_get();
  public final static native int MAX_SPEED_get();
  /**
   * Each returns the native integer for one SliderBleResponse value, so the Java side follows the
   * native definitions instead of hard-coded numbers.
   */
  public final static native int SliderBleResponse_Version_get();
  public final static native int SliderBleResponse_TimelapseStatus_get();
  public final static native int SliderBleResponse_Configuration_get();
  public final static native int SliderBleResponse_StopmotionStatus_get();
  public final static native int SliderBleResponse_GeneralStatus_get();
  public final static native int SliderBleResponse_DefaultResponse_get();
  public final static native int SliderBleResponse_Unknown_get();
  /**
   * Native integer values for the four SliderAction members. An action reaches the functions below
   * as a plain int, as jarg10 in startSlide and in both calculate functions.
   */
  public final static native int SliderAction_A_to_B_get();
  public final static native int SliderAction_B_to_A_get();
  public final static native int SliderAction_Loop_get();
  public final static native int SliderAction_Near_to_Far_get();
  /**
   * Native integer values for the nine SliderState members. SliderStatus_state_get returns the
   * state as a raw int rather than as an enum.
   */
  public final static native int SliderState_Idle_get();
  public final static native int SliderState_Timelapsing_get();
  public final static native int SliderState_Sliding_get();
  public final static native int SliderState_Positioning_get();
  public final static native int SliderState_TimelapseWaiting_get();
  public final static native int SliderState_RemoteSlide_get();
  public final static native int SliderState_Calibrating_get();
  public final static native int SliderState_StopmotionPositioning_get();
  public final static native int SliderState_StopmotionRunning_get();
  /**
   * Field accessors come in get/set pairs that take the struct address as jarg1 and its wrapper as
   * jarg1_. isCalibrated and motorOverloadFlag travel as short, while lastSliderAction and state
   * travel as raw ints.
   */
  public final static native short SliderStatus_isCalibrated_get(long jarg1, SliderStatus jarg1_);
  public final static native void SliderStatus_isCalibrated_set(long jarg1, SliderStatus jarg1_, short jarg2);
  public final static native float SliderStatus_position_get(long jarg1, SliderStatus jarg1_);
  public final static native void SliderStatus_position_set(long jarg1, SliderStatus jarg1_, float jarg2);
  public final static native float SliderStatus_batteryLevel_get(long jarg1, SliderStatus jarg1_);
  public final static native void SliderStatus_batteryLevel_set(long jarg1, SliderStatus jarg1_, float jarg2);
  public final static native int SliderStatus_lastSliderAction_get(long jarg1, SliderStatus jarg1_);
  public final static native void SliderStatus_lastSliderAction_set(long jarg1, SliderStatus jarg1_, int jarg2);
  public final static native int SliderStatus_state_get(long jarg1, SliderStatus jarg1_);
  public final static native void SliderStatus_state_set(long jarg1, SliderStatus jarg1_, int jarg2);
  public final static native short SliderStatus_motorOverloadFlag_get(long jarg1, SliderStatus jarg1_);
  public final static native void SliderStatus_motorOverloadFlag_set(long jarg1, SliderStatus jarg1_, short jarg2);
  /**
   * new_ returns the address of a fresh native SliderStatus as a long, and delete_ takes such an
   * address back. Once an address has gone to delete_, it should not reach any accessor again.
   */
  public final static native long new_SliderStatus();
  public final static native void delete_SliderStatus(long jarg1);
  /**
   * TimelapseStatus counters and times all travel as Java long. This includes startTimeEpoch and
   * postponeTimeSec, which calculateTimelapseParameters also takes as long values (jarg13 and
   * jarg14).
   */
  public final static native long TimelapseStatus_shotCounterUntil_get(long jarg1, TimelapseStatus jarg1_);
  public final static native void TimelapseStatus_shotCounterUntil_set(long jarg1, TimelapseStatus jarg1_, long jarg2);
  public final static native long TimelapseStatus_shotCounterTotalPlanned_get(long jarg1, TimelapseStatus jarg1_);
  public final static native void TimelapseStatus_shotCounterTotalPlanned_set(long jarg1, TimelapseStatus jarg1_, long jarg2);
  public final static native long TimelapseStatus_startTimeEpoch_get(long jarg1, TimelapseStatus jarg1_);
  public final static native void TimelapseStatus_startTimeEpoch_set(long jarg1, TimelapseStatus jarg1_, long jarg2);
  public final static native long TimelapseStatus_postponeTimeSec_get(long jarg1, TimelapseStatus jarg1_);
  public final static native void TimelapseStatus_postponeTimeSec_set(long jarg1, TimelapseStatus jarg1_, long jarg2);
  public final static native long TimelapseStatus_howLongAreWeHereForSec_get(long jarg1, TimelapseStatus jarg1_);
  public final static native void TimelapseStatus_howLongAreWeHereForSec_set(long jarg1, TimelapseStatus jarg1_, long jarg2);
  public final static native long new_TimelapseStatus();
  public final static native void delete_TimelapseStatus(long jarg1);
  /**
   * StopmotionStatus repeats the two shot counters of TimelapseStatus and adds fps as a float in
   * place of the time fields.
   */
  public final static native long StopmotionStatus_shotCounterUntil_get(long jarg1, StopmotionStatus jarg1_);
  public final static native void StopmotionStatus_shotCounterUntil_set(long jarg1, StopmotionStatus jarg1_, long jarg2);
  public final static native long StopmotionStatus_shotCounterTotalPlanned_get(long jarg1, StopmotionStatus jarg1_);
  public final static native void StopmotionStatus_shotCounterTotalPlanned_set(long jarg1, StopmotionStatus jarg1_, long jarg2);
  public final static native float StopmotionStatus_fps_get(long jarg1, StopmotionStatus jarg1_);
  public final static native void StopmotionStatus_fps_set(long jarg1, StopmotionStatus jarg1_, float jarg2);
  public final static native long new_StopmotionStatus();
  public final static native void delete_StopmotionStatus(long jarg1);
  /**
   * SliderSettings exposes a single field, isBuzzerMuted, as a short. This struct is what
   * writeSettings takes as jarg3 and parseSettings takes as jarg2.
   */
  public final static native short SliderSettings_isBuzzerMuted_get(long jarg1, SliderSettings jarg1_);
  public final static native void SliderSettings_isBuzzerMuted_set(long jarg1, SliderSettings jarg1_, short jarg2);
  public final static native long new_SliderSettings();
  public final static native void delete_SliderSettings(long jarg1);
  /**
   * Version numbers travel as shorts. The unique ID is split into low, mid and high parts, each a
   * long, so reading the whole ID takes all three getters.
   */
  public final static native short SliderVersionData_hardwareVersionMajor_get(long jarg1, SliderVersionData jarg1_);
  public final static native void SliderVersionData_hardwareVersionMajor_set(long jarg1, SliderVersionData jarg1_, short jarg2);
  public final static native short SliderVersionData_hardwareVersionMinor_get(long jarg1, SliderVersionData jarg1_);
  public final static native void SliderVersionData_hardwareVersionMinor_set(long jarg1, SliderVersionData jarg1_, short jarg2);
  public final static native short SliderVersionData_firmwareVersionMajor_get(long jarg1, SliderVersionData jarg1_);
  public final static native void SliderVersionData_firmwareVersionMajor_set(long jarg1, SliderVersionData jarg1_, short jarg2);
  public final static native short SliderVersionData_firmwareVersionMinor_get(long jarg1, SliderVersionData jarg1_);
  public final static native void SliderVersionData_firmwareVersionMinor_set(long jarg1, SliderVersionData jarg1_, short jarg2);
  public final static native long SliderVersionData_uniqueID_Low_get(long jarg1, SliderVersionData jarg1_);
  public final static native void SliderVersionData_uniqueID_Low_set(long jarg1, SliderVersionData jarg1_, long jarg2);
  public final static native long SliderVersionData_uniqueID_Mid_get(long jarg1, SliderVersionData jarg1_);
  public final static native void SliderVersionData_uniqueID_Mid_set(long jarg1, SliderVersionData jarg1_, long jarg2);
  public final static native long SliderVersionData_uniqueID_High_get(long jarg1, SliderVersionData jarg1_);
  public final static native void SliderVersionData_uniqueID_High_set(long jarg1, SliderVersionData jarg1_, long jarg2);
  public final static native long new_SliderVersionData();
  public final static native void delete_SliderVersionData(long jarg1);
  /**
   * In the protocol functions, jarg1 is always the short[] buffer. Builders add a short[] length
   * slot as jarg2, controlChecksum takes its length as a plain short, and getResponseType takes no
   * length at all.
   */
  public final static native int libSliderOnePro_controlChecksum(short[] jarg1, short jarg2);
  public final static native int libSliderOnePro_getResponseType(short[] jarg1);
  public final static native int libSliderOnePro_getStatus(short[] jarg1, short[] jarg2);
  /**
   * Parse functions take the struct address as jarg2 and the wrapper as jarg2_, mirroring the
   * field accessors.
   */
  public final static native int libSliderOnePro_parseStatus(short[] jarg1, long jarg2, SliderStatus jarg2_);
  public final static native int libSliderOnePro_gotoLocation(short[] jarg1, short[] jarg2, float jarg3);
  public final static native int libSliderOnePro_remoteSlide_update(short[] jarg1, short[] jarg2, float jarg3, float jarg4);
  /**
   * jarg10 is the SliderAction as an int and jarg11 is the shotDurationSec array, in the same
   * order as the wrapper's arguments.
   */
  public final static native int libSliderOnePro_startSlide(short[] jarg1, short[] jarg2, float jarg3, float jarg4, float jarg5, float jarg6, float jarg7, float jarg8, float jarg9, int jarg10, float[] jarg11);
  public final static native int libSliderOnePro_stopAction(short[] jarg1, short[] jarg2);
  public final static native int libSliderOnePro_getTimelapseStatus(short[] jarg1, short[] jarg2);
  public final static native int libSliderOnePro_parseTimelapseStatus(short[] jarg1, long jarg2, TimelapseStatus jarg2_);
  /**
   * Arguments are matched by position only. With 29 parameters, swapping two same-typed neighbours
   * such as jarg3 and jarg4 (slideStart and slideEnd) still compiles and links but sends the wrong
   * values, so the order must match libSliderOnePro exactly.
   */
  public final static native int libSliderOnePro_calculateTimelapseParameters(short[] jarg1, short[] jarg2, float jarg3, float jarg4, float jarg5, float jarg6, float jarg7, float jarg8, float jarg9, int jarg10, float jarg11, float jarg12, long jarg13, long jarg14, short jarg15, float[] jarg16, int jarg17, float[] jarg18, float[] jarg19, int jarg20, float[] jarg21, float[] jarg22, float[] jarg23, float[] jarg24, int[] jarg25, int jarg26, float jarg27, float[] jarg28, short jarg29);
  public final static native int libSliderOnePro_stopmotionShoot(short[] jarg1, short[] jarg2);
  public final static native int libSliderOnePro_stopmotionShootAndMove(short[] jarg1, short[] jarg2);
  public final static native int libSliderOnePro_getStopmotionStatus(short[] jarg1, short[] jarg2);
  public final static native int libSliderOnePro_parseStopmotionStatus(short[] jarg1, long jarg2, StopmotionStatus jarg2_);
  /**
   * jarg1 to jarg11 match the timelapse call's leading parameters. After them come the motion
   * warper group as jarg12 to jarg15, the three float[] slots as jarg16 to jarg18, and the fixed
   * shot count as jarg19.
   */
  public final static native int libSliderOnePro_calculateStopmotionParameters(short[] jarg1, short[] jarg2, float jarg3, float jarg4, float jarg5, float jarg6, float jarg7, float jarg8, float jarg9, int jarg10, float jarg11, short jarg12, float[] jarg13, int jarg14, float[] jarg15, float[] jarg16, float[] jarg17, float[] jarg18, int jarg19);
  public final static native int libSliderOnePro_getSettings(short[] jarg1, short[] jarg2);
  public final static native int libSliderOnePro_parseSettings(short[] jarg1, long jarg2, SliderSettings jarg2_);
  /**
   * writeSettings is the only buffer builder that also takes a struct, passed as jarg3 with its
   * wrapper as jarg3_.
   */
  public final static native int libSliderOnePro_writeSettings(short[] jarg1, short[] jarg2, long jarg3, SliderSettings jarg3_);
  public final static native int libSliderOnePro_getVersionInfo(short[] jarg1, short[] jarg2);
  public final static native int libSliderOnePro_parseVersionInfo(short[] jarg1, long jarg2, SliderVersionData jarg2_);
}
