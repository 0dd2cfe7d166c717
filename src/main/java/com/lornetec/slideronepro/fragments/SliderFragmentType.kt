/*
 * Names each screen that SliderFragmentManager can show. Its toString value also names the
 * back-stack entry for that screen.
 */
package com.lornetec.slideronepro.fragments

enum class SliderFragmentType {
    SLIDER_FRAGMENT_TYPE_SEARCH,
    SLIDER_FRAGMENT_TYPE_SETTINGS,
    SLIDER_FRAGMENT_TYPE_STOP_MOTION,
    SLIDER_FRAGMENT_TYPE_STOP_MOTION_SETUP,
    SLIDER_FRAGMENT_TYPE_TIMELAPSE_STATUS,
    SLIDER_FRAGMENT_TYPE_TIMELAPSE_START,
    SLIDER_FRAGMENT_TYPE_FIRMWARE,
    SLIDER_FRAGMENT_TYPE_MAIN_SCREEN
}
