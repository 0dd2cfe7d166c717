package com.lornetec.slideronepro

import com.lornetec.slideronepro.bluetooth.SliderCommandType
import com.lornetec.slideronepro.lib.SliderStatus
import com.lornetec.slideronepro.lib.SliderVersionData
import com.lornetec.slideronepro.lib.StopmotionStatus
import com.lornetec.slideronepro.lib.TimelapseStatus

/**
 * Process-wide holder for the current slider settings and last reported device state. Nothing here
 * is synchronized, so reads and writes from different threads are not coordinated.
 */
object SliderStateManager {

    // Slider parameters
    var sliderStatus: SliderStatus? = null
    /**
     * Starting defaults for the motion settings, used until a setter replaces them.
     *
     * No setter checks its value. Start may be larger than end, and speed or acceleration may be
     * negative; the values reach the library as given.
     */
    var startPosition: Float = 0f
    var endPosition: Float = 1f
    var speed: Float = 0.37f
    var accelerationIn: Float = 0.2f
    var accelerationOut: Float = 0.2f
    var idleStart: Float = 0f
    var idleEnd: Float = 0f
    var lastCommandType: SliderCommandType? = null
    /**
     * These three stay null until a matching response has been stored through their setters, so
     * readers must handle null.
     */
    var timelapseStatus: TimelapseStatus? = null
    var stopMotionStatus: StopmotionStatus? = null
    var sliderVersionInfo: SliderVersionData? = null

    /**
     * Fixed at 0.05 on every read and has no setter.
     */
    val minDistance: Float
        get() = 0.05f
}
