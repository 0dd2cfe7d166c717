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
    private var _sliderStatus: SliderStatus? = null
    /**
     * Starting defaults for the motion settings, used until a setter replaces them.
     */
    private var _startPosition: Float = 0f
    private var _endPosition: Float = 1f
    private var _speed: Float = 0.37f
    private var _accelerationIn: Float = 0.2f
    private var _accelerationOut: Float = 0.2f
    private var _idleStart: Float = 0f
    private var _idleEnd: Float = 0f
    private var _lastCommandType: SliderCommandType? = null
    /**
     * These three stay null until a matching response has been stored through their setters, so
     * readers must handle null.
     */
    private var _timelapseStatus: TimelapseStatus? = null
    private var _stopMotionStatus: StopmotionStatus? = null
    private var _sliderVersionInfo: SliderVersionData? = null

    fun getSliderStatus(): SliderStatus? {
        return _sliderStatus
    }

    fun setSliderStatus(status: SliderStatus?) {
        _sliderStatus = status
    }

    fun getStartPosition(): Float {
        return _startPosition
    }

    /**
     * No setter checks its value. Start may be larger than end, and speed or acceleration may be
     * negative; the values reach the library as given.
     */
    fun setStartPosition(startPosition: Float) {
        _startPosition = startPosition
    }

    fun getEndPosition(): Float {
        return _endPosition
    }

    fun setEndPosition(endPosition: Float) {
        _endPosition = endPosition
    }

    fun getSpeed(): Float {
        return _speed
    }

    fun setSpeed(speed: Float) {
        _speed = speed
    }

    fun getAccelerationIn(): Float {
        return _accelerationIn
    }

    fun setAccelerationIn(accelerationIn: Float) {
        _accelerationIn = accelerationIn
    }

    fun getAccelerationOut(): Float {
        return _accelerationOut
    }

    fun setAccelerationOut(accelerationOut: Float) {
        _accelerationOut = accelerationOut
    }

    fun getIdleStart(): Float {
        return _idleStart
    }

    fun setIdleStart(idleStart: Float) {
        _idleStart = idleStart
    }

    fun getIdleEnd(): Float {
        return _idleEnd
    }

    fun setIdleEnd(idleEnd: Float) {
        _idleEnd = idleEnd
    }

    /**
     * Fixed at 0.05 on every read and has no setter.
     */
    val minDistance: Float
        get() = 0.05f

    fun getLastCommandType(): SliderCommandType? {
        return _lastCommandType
    }

    fun setLastCommandType(lastCommandType: SliderCommandType?) {
        _lastCommandType = lastCommandType
    }

    fun getTimelapseStatus(): TimelapseStatus? {
        return _timelapseStatus
    }

    fun setTimelapseStatus(timelapseStatus: TimelapseStatus?) {
        _timelapseStatus = timelapseStatus
    }

    fun getStopMotionStatus(): StopmotionStatus? {
        return _stopMotionStatus
    }

    fun setStopMotionStatus(stopMotionStatus: StopmotionStatus?) {
        _stopMotionStatus = stopMotionStatus
    }

    fun getSliderVersionInfo(): SliderVersionData? {
        return _sliderVersionInfo
    }

    fun setSliderVersionInfo(sliderVersionInfo: SliderVersionData?) {
        _sliderVersionInfo = sliderVersionInfo
    }

    /**
     * Property access for the callers that read and write these values as properties. Each one
     * uses the same field as its getter and setter above, under a JVM name that does not clash.
     */
    var sliderStatus: SliderStatus?
        @JvmName("sliderStatusProperty") get() = _sliderStatus
        @JvmName("sliderStatusProperty") set(value) { _sliderStatus = value }

    var startPosition: Float
        @JvmName("startPositionProperty") get() = _startPosition
        @JvmName("startPositionProperty") set(value) { _startPosition = value }

    var endPosition: Float
        @JvmName("endPositionProperty") get() = _endPosition
        @JvmName("endPositionProperty") set(value) { _endPosition = value }

    var speed: Float
        @JvmName("speedProperty") get() = _speed
        @JvmName("speedProperty") set(value) { _speed = value }

    var accelerationIn: Float
        @JvmName("accelerationInProperty") get() = _accelerationIn
        @JvmName("accelerationInProperty") set(value) { _accelerationIn = value }

    var accelerationOut: Float
        @JvmName("accelerationOutProperty") get() = _accelerationOut
        @JvmName("accelerationOutProperty") set(value) { _accelerationOut = value }

    var idleStart: Float
        @JvmName("idleStartProperty") get() = _idleStart
        @JvmName("idleStartProperty") set(value) { _idleStart = value }

    var idleEnd: Float
        @JvmName("idleEndProperty") get() = _idleEnd
        @JvmName("idleEndProperty") set(value) { _idleEnd = value }

    var lastCommandType: SliderCommandType?
        @JvmName("lastCommandTypeProperty") get() = _lastCommandType
        @JvmName("lastCommandTypeProperty") set(value) { _lastCommandType = value }

    var timelapseStatus: TimelapseStatus?
        @JvmName("timelapseStatusProperty") get() = _timelapseStatus
        @JvmName("timelapseStatusProperty") set(value) { _timelapseStatus = value }

    var stopMotionStatus: StopmotionStatus?
        @JvmName("stopMotionStatusProperty") get() = _stopMotionStatus
        @JvmName("stopMotionStatusProperty") set(value) { _stopMotionStatus = value }

    var sliderVersionInfo: SliderVersionData?
        @JvmName("sliderVersionInfoProperty") get() = _sliderVersionInfo
        @JvmName("sliderVersionInfoProperty") set(value) { _sliderVersionInfo = value }
}
