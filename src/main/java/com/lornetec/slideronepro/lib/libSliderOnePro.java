/*
 * Exposes the slider's native protocol library to Java as static methods. Each method forwards its
 * arguments to the matching native method in libSliderOneProJNI and returns that method's int
 * result unchanged. Builder-style calls take a short[] buffer, a short[] length slot and command
 * values. Parse-style calls take a buffer and a struct wrapper, whose native address from getCPtr
 * is handed over together with the object. Enum arguments become their int values on the way in,
 * and the one enum result is rebuilt from an int on the way out.
 */
package com.lornetec.slideronepro.lib;

/**
 * Implementing libSliderOneProConstants lets this class and its callers use MIN_POSITION and the
 * other limits without qualifying them.
 */
public class libSliderOnePro implements libSliderOneProConstants {
  /**
   * Unlike the other buffer methods, the length here is a plain short passed by value. The native
   * side cannot report anything back through it, so the returned int is the only result.
   */
  public static int libSliderOnePro_controlChecksum(short[] ptr, short ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_controlChecksum(ptr, ptrLen);
  }

  /**
   * Only the buffer is passed, with no length. swigToEnum maps the native int back to a
   * SliderBleResponse constant, and those constants (Version, TimelapseStatus, StopmotionStatus,
   * GeneralStatus and others) line up with the parse methods below.
   */
  public static SliderBleResponse libSliderOnePro_getResponseType(short[] ptr) {
    return SliderBleResponse.swigToEnum(libSliderOneProJNI.libSliderOnePro_getResponseType(ptr));
  }

  public static int libSliderOnePro_getStatus(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_getStatus(ptr, ptrLen);
  }

  /**
   * getCPtr supplies the native address of parsedStatus, and the object itself is passed as well
   * so it stays reachable for the whole native call.
   */
  public static int libSliderOnePro_parseStatus(short[] ptr, SliderStatus parsedStatus) {
    return libSliderOneProJNI.libSliderOnePro_parseStatus(ptr, SliderStatus.getCPtr(parsedStatus), parsedStatus);
  }

  /**
   * positionSetpoint goes through as a float with no range check here. MIN_POSITION and
   * MAX_POSITION, read from the same native library, are available to callers that want to clamp
   * it first.
   */
  public static int libSliderOnePro_gotoLocation(short[] ptr, short[] ptrLen, float positionSetpoint) {
    return libSliderOneProJNI.libSliderOnePro_gotoLocation(ptr, ptrLen, positionSetpoint);
  }

  public static int libSliderOnePro_remoteSlide_update(short[] ptr, short[] ptrLen, float x, float y) {
    return libSliderOneProJNI.libSliderOnePro_remoteSlide_update(ptr, ptrLen, x, y);
  }

  /**
   * action is sent as its swigValue int, so a null action throws NullPointerException before any
   * native call is made. shotDurationSec is an array rather than a float, which gives the native
   * side a caller-owned slot it can write into.
   */
  public static int libSliderOnePro_startSlide(short[] ptr, short[] ptrLen, float aPos, float bPos, float topSpeed, float accelInRatio, float accelOutRatio, float preSlideSec, float postSlideSec, SliderAction action, float[] shotDurationSec) {
    return libSliderOneProJNI.libSliderOnePro_startSlide(ptr, ptrLen, aPos, bPos, topSpeed, accelInRatio, accelOutRatio, preSlideSec, postSlideSec, action.swigValue(), shotDurationSec);
  }

  public static int libSliderOnePro_stopAction(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_stopAction(ptr, ptrLen);
  }

  public static int libSliderOnePro_getTimelapseStatus(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_getTimelapseStatus(ptr, ptrLen);
  }

  public static int libSliderOnePro_parseTimelapseStatus(short[] ptr, TimelapseStatus parsedArray) {
    return libSliderOneProJNI.libSliderOnePro_parseTimelapseStatus(ptr, TimelapseStatus.getCPtr(parsedArray), parsedArray);
  }

  /**
   * The 29 parameters go through in the same order as the native signature's jarg1 to jarg29. For
   * example, slideBehaviour becomes the int jarg10 and totalShotCount becomes the int[] jarg25, so
   * adding or reordering one here needs the same change in libSliderOneProJNI and its native
   * counterpart. Each warper array travels with its own separate int count. The Calc arrays,
   * totalShotCount and intervalCalculatedSec are array slots, while totalShotCountFixed and
   * intervalSecFixed go in as plain values.
   */
  public static int libSliderOnePro_calculateTimelapseParameters(short[] ptr, short[] ptrLen, float slideStart, float slideEnd, float accelInRatio, float accelOutRatio, float topSpeed, float preSlideSec, float postSlideSec, SliderAction slideBehaviour, float framesPerSecond, float howLongAreWeHereForSec, long startEpoch, long postponeTimeSec, short motionWarperEnabled, float[] motionWarperValues, int motionWarperCount, float[] motionWarperPartialPercentages, float[] timeWarperValues, int timeWarperCount, float[] timeWarperPartialSeconds, float[] slideDurationSecCalc, float[] preSlideSecCalc, float[] postSlideSecCalc, int[] totalShotCount, int totalShotCountFixed, float intervalSecFixed, float[] intervalCalculatedSec, short runIntervalSimulation) {
    return libSliderOneProJNI.libSliderOnePro_calculateTimelapseParameters(ptr, ptrLen, slideStart, slideEnd, accelInRatio, accelOutRatio, topSpeed, preSlideSec, postSlideSec, slideBehaviour.swigValue(), framesPerSecond, howLongAreWeHereForSec, startEpoch, postponeTimeSec, motionWarperEnabled, motionWarperValues, motionWarperCount, motionWarperPartialPercentages, timeWarperValues, timeWarperCount, timeWarperPartialSeconds, slideDurationSecCalc, preSlideSecCalc, postSlideSecCalc, totalShotCount, totalShotCountFixed, intervalSecFixed, intervalCalculatedSec, runIntervalSimulation);
  }

  public static int libSliderOnePro_stopmotionShoot(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_stopmotionShoot(ptr, ptrLen);
  }

  public static int libSliderOnePro_stopmotionShootAndMove(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_stopmotionShootAndMove(ptr, ptrLen);
  }

  public static int libSliderOnePro_getStopmotionStatus(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_getStopmotionStatus(ptr, ptrLen);
  }

  public static int libSliderOnePro_parseStopmotionStatus(short[] ptr, StopmotionStatus parsedArray) {
    return libSliderOneProJNI.libSliderOnePro_parseStopmotionStatus(ptr, StopmotionStatus.getCPtr(parsedArray), parsedArray);
  }

  /**
   * Takes the same leading arguments as calculateTimelapseParameters up to framesPerSecond, then
   * only the motion warper group, three array slots and a fixed shot count. It has no time warper,
   * start-time, postpone or interval parameters.
   */
  public static int libSliderOnePro_calculateStopmotionParameters(short[] ptr, short[] ptrLen, float slideStart, float slideEnd, float accelInRatio, float accelOutRatio, float topSpeed, float preSlideSec, float postSlideSec, SliderAction slideBehaviour, float framesPerSecond, short motionWarperEnabled, float[] motionWarperValues, int motionWarperCount, float[] motionWarperPartialPercentages, float[] slideDurationSecCalc, float[] preSlideSecCalc, float[] postSlideSecCalc, int totalShotCountFixed) {
    return libSliderOneProJNI.libSliderOnePro_calculateStopmotionParameters(ptr, ptrLen, slideStart, slideEnd, accelInRatio, accelOutRatio, topSpeed, preSlideSec, postSlideSec, slideBehaviour.swigValue(), framesPerSecond, motionWarperEnabled, motionWarperValues, motionWarperCount, motionWarperPartialPercentages, slideDurationSecCalc, preSlideSecCalc, postSlideSecCalc, totalShotCountFixed);
  }

  public static int libSliderOnePro_getSettings(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_getSettings(ptr, ptrLen);
  }

  public static int libSliderOnePro_parseSettings(short[] ptr, SliderSettings parsedArray) {
    return libSliderOneProJNI.libSliderOnePro_parseSettings(ptr, SliderSettings.getCPtr(parsedArray), parsedArray);
  }

  /**
   * SliderSettings is the input here and the parse target in parseSettings. Its native address and
   * the object are passed together, the same way the parse methods do it.
   */
  public static int libSliderOnePro_writeSettings(short[] ptr, short[] ptrLen, SliderSettings settings) {
    return libSliderOneProJNI.libSliderOnePro_writeSettings(ptr, ptrLen, SliderSettings.getCPtr(settings), settings);
  }

  public static int libSliderOnePro_getVersionInfo(short[] ptr, short[] ptrLen) {
    return libSliderOneProJNI.libSliderOnePro_getVersionInfo(ptr, ptrLen);
  }

  /**
   * Passes the SliderVersionData address and the object together, following the same pattern as
   * the other parse methods.
   */
  public static int libSliderOnePro_parseVersionInfo(short[] ptr, SliderVersionData parsedData) {
    return libSliderOneProJNI.libSliderOnePro_parseVersionInfo(ptr, SliderVersionData.getCPtr(parsedData), parsedData);
  }

}
