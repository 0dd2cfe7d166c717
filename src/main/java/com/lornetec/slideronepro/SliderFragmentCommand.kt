/*
 * Lists the actions fragments send to MainActivity.onFragmentInteraction.
 */
package com.lornetec.slideronepro

enum class SliderFragmentCommand {

    OPEN_SETTINGS, GO_TO_MAIN, CONVERT_TO_TIMELAPSE, CONVERT_TO_STOP_MOTION, STOP
}
