/*
 * Holds position and speed limits read from the native library when the interface initializes, so
 * that library must load first.
 */
package com.lornetec.slideronepro.lib;

public interface libSliderOneProConstants {
  final static int MIN_POSITION = libSliderOneProJNI.MIN_POSITION_get();
  final static int MAX_POSITION = libSliderOneProJNI.MAX_POSITION_get();
  final static double MIN_SPEED = libSliderOneProJNI.MIN_SPEED_get();
  final static int MAX_SPEED = libSliderOneProJNI.MAX_SPEED_get();
}
