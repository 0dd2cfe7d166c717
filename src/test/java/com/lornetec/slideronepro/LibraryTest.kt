/*
 * Exercises the native protocol library through its proxies: building request frames, checking and
 * typing response frames, parsing each response into its struct, and computing slide, timelapse
 * and stop-motion figures. The response helper builds frames the way the slider sends them. The
 * slide and timelapse helpers wrap the long argument lists with fixed defaults, so each test
 * varies only what it checks. The native library is loaded once before any test, since every call
 * here goes through it.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.lib.SliderBleResponse
import com.lornetec.slideronepro.lib.SliderState
import com.lornetec.slideronepro.lib.SliderStatus
import com.lornetec.slideronepro.lib.SliderVersionData
import com.lornetec.slideronepro.lib.StopmotionStatus
import com.lornetec.slideronepro.lib.TimelapseStatus
import com.lornetec.slideronepro.lib.libSliderOnePro
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The protocol library through its proxies, as SliderCommand, the manager and the screens call it. */
class LibraryTest {
    companion object {
        /**
         * The proxies' native methods cannot run until native-lib is loaded, so it is loaded once
         * per class before any test.
         */
        @BeforeClass @JvmStatic
        fun load() = System.loadLibrary("native-lib")
    }

    /** A response frame as the slider sends it, in the bytes' sign-extended form the manager passes on. */
    private fun response(code: Int, fill: ByteBuffer.() -> Unit): ShortArray {
        // fill writes the payload little-endian into a 32-byte buffer, and the buffer's position
        // afterwards is the payload length.
        val payload = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).apply(fill)
        // The frame starts with the code, the length byte and the payload; code 0x5A with an empty
        // payload gives 0x5A, 0.
        val bytes = byteArrayOf(code.toByte(), payload.position().toByte()) + payload.array().copyOf(payload.position())
        // The checksum byte is the sum of the bytes truncated to 8 bits, so 0x5A, 0 gets 0x5A.
        // Each byte then widens to a Short with its sign, so 0xC8 becomes -56.
        return (bytes + bytes.sum().toByte()).map { it.toShort() }.toShortArray()
    }

    /**
     * Runs an A-to-B slide calculation with the given positions, speed, ramps and idle times and
     * returns its duration. The library must return 0 for success, and the two short arrays are
     * output the test ignores.
     */
    private fun slide(a: Float, b: Float, speed: Float, accelIn: Float, accelOut: Float, idleStart: Float, idleEnd: Float): Float {
        val duration = FloatArray(1)
        assertEquals(0, libSliderOnePro.libSliderOnePro_startSlide(ShortArray(256), ShortArray(1), a, b, speed,
                accelIn, accelOut, idleStart, idleEnd, SliderAction.SliderAction_A_to_B, duration))
        return duration[0]
    }

    private class Timelapse(val result: Int, val shots: Int, val interval: Float, val video: Float, val pre: Float,
                            val partialPercentages: FloatArray, val partialSeconds: FloatArray)

    /**
     * Runs the timelapse calculation with fixed positions, ramps and 25 fps over durationSec,
     * asking for either a number of photos or one photo every interval seconds. A motion array
     * sets the flag before it to 1, and time and simulate feed the time warper. The one-float
     * outputs are read back as video length, pre and interval.
     */
    private fun timelapse(durationSec: Float, shots: Int, interval: Float, motion: FloatArray? = null,
                          time: FloatArray = FloatArray(8) { 0.5f }, simulate: Boolean = false): Timelapse {
        val out = List(5) { FloatArray(1) }
        val count = IntArray(1)
        val percentages = FloatArray(6)
        val seconds = FloatArray(6)
        val result = libSliderOnePro.libSliderOnePro_calculateTimelapseParameters(ShortArray(256), ShortArray(1), 0f, 1f,
                0.2f, 0.2f, 0.5f, 2f, 0f, SliderAction.SliderAction_A_to_B, 25f, durationSec, 0L, 0L,
                (if (motion != null) 1 else 0).toShort(), motion ?: FloatArray(8), 8, percentages, time, 8, seconds,
                out[0], out[1], out[2], count, shots, interval, out[3], (if (simulate) 1 else 0).toShort())
        return Timelapse(result, count[0], out[3][0], out[0][0], out[1][0], percentages, seconds)
    }

    @Test
    fun requestFramesCarryCodeLengthAndChecksumAndPollsFitOneWrite() {
        assertArrayEquals(byteArrayOf(0x10, 0, 0x10), SliderCommand.updateStatus().payload)
        assertArrayEquals(byteArrayOf(0x14, 0, 0x14), SliderCommand.stop().payload)
        for (poll in listOf(SliderCommand.updateTimelapseStatus(), SliderCommand.updateStopMotionStatus(),
                SliderCommand.getVersionInfo(), SliderCommand.recallA(), SliderCommand.manualSlideUpdate(0.5f, 0.5f))) {
            val frame = poll.payload
            assertTrue(frame.size <= 20)
            assertEquals(frame.size, (frame[1].toInt() and 0xFF) + 3)
            assertEquals(frame.dropLast(1).sum().toByte(), frame.last())
        }
        assertTrue(SliderCommand.slide().payload.size > 20)
        assertArrayEquals(byteArrayOf(0x41, 1, 1, 0x43), SliderCommand.setConfiguration(false).payload)
    }

    @Test
    fun checksumsAndResponseTypesSortOutFrames() {
        // A general-status frame whose payload is one byte, two floats and three bytes.
        val status = response(0x70) { put(1).putFloat(0.25f).putFloat(0.55f).put(2).put(3).put(1) }
        assertEquals(0, libSliderOnePro.libSliderOnePro_controlChecksum(status, status.size.toShort()))
        assertEquals(SliderBleResponse.SliderBleResponse_GeneralStatus, libSliderOnePro.libSliderOnePro_getResponseType(status))
        // Bumping one payload byte, or checking one byte short of the frame, must make the
        // checksum fail.
        val corrupt = status.copyOf().also { it[4] = (it[4] + 1).toShort() }
        assertNotEquals(0, libSliderOnePro.libSliderOnePro_controlChecksum(corrupt, corrupt.size.toShort()))
        assertNotEquals(0, libSliderOnePro.libSliderOnePro_controlChecksum(status, (status.size - 1).toShort()))
        // Code 0x5A is not a known response type.
        assertEquals(SliderBleResponse.SliderBleResponse_Unknown, libSliderOnePro.libSliderOnePro_getResponseType(response(0x5A) {}))
        assertEquals(SliderBleResponse.SliderBleResponse_DefaultResponse, libSliderOnePro.libSliderOnePro_getResponseType(response(0x75) { put(0x14) }))
        assertEquals(SliderBleResponse.SliderBleResponse_Configuration, libSliderOnePro.libSliderOnePro_getResponseType(response(0x74) { put(0) }))
    }

    @Test
    fun eachParseFillsItsStructAndRefusesOtherFrames() {
        val status = SliderStatus()
        assertEquals(0, libSliderOnePro.libSliderOnePro_parseStatus(
                response(0x70) { put(1).putFloat(0.25f).putFloat(0.55f).put(2).put(3).put(1) }, status))
        assertEquals(0.25f, status.position)
        assertEquals(0.55f, status.batteryLevel)
        assertEquals(SliderAction.SliderAction_Loop, status.lastSliderAction)
        assertEquals(SliderState.SliderState_Positioning, status.state)
        assertEquals(1, status.motorOverloadFlag.toInt())
        assertEquals(1, status.isCalibrated.toInt())

        val timelapse = TimelapseStatus()
        assertEquals(0, libSliderOnePro.libSliderOnePro_parseTimelapseStatus(response(0x71) {
            // The counters are three-byte little-endian fields: 200, 1, 0 is 200 + 256 = 456;
            // 0x2C, 1, 0 is 300; and 0x10, 0x0E, 0 is 3600. The start time is a four-byte int, so
            // -2 reads back as the unsigned value 0xFFFFFFFE.
            put(byteArrayOf(200.toByte(), 1, 0)).put(byteArrayOf(0x2C, 1, 0)).putInt(-2).put(byteArrayOf(60, 0, 0)).put(byteArrayOf(0x10, 0x0E, 0))
        }, timelapse))
        assertEquals(456L, timelapse.shotCounterUntil)
        assertEquals(300L, timelapse.shotCounterTotalPlanned)
        assertEquals(0xFFFFFFFEL, timelapse.startTimeEpoch)
        assertEquals(60L, timelapse.postponeTimeSec)
        assertEquals(3600L, timelapse.howLongAreWeHereForSec)

        val stopMotion = StopmotionStatus()
        assertEquals(0, libSliderOnePro.libSliderOnePro_parseStopmotionStatus(response(0x72) { putInt(7).putInt(50).putFloat(12f) }, stopMotion))
        assertEquals(7L, stopMotion.shotCounterUntil)
        assertEquals(50L, stopMotion.shotCounterTotalPlanned)
        assertEquals(12f, stopMotion.fps)

        val version = SliderVersionData()
        assertEquals(0, libSliderOnePro.libSliderOnePro_parseVersionInfo(response(0x73) {
            put(1).put(2).put(0).put(15).putInt(1).putInt(2).putInt(3)
        }, version))
        assertEquals(15, version.firmwareVersionMinor.toInt())
        assertEquals(2, version.hardwareVersionMinor.toInt())
        assertEquals(3L, version.uniqueID_High)
        // The version parser refuses a stop-motion frame and returns a nonzero result.
        assertNotEquals(0, libSliderOnePro.libSliderOnePro_parseVersionInfo(response(0x72) { putInt(7).putInt(50).putFloat(12f) }, version))
    }

    @Test
    fun slideDurationGrowsWithDistanceRampsAndIdleAndShrinksWithSpeed() {
        // At speed 1, a full run with no ramps or idle takes 20 s, and half the distance takes 10
        // s in either direction. Halving the speed doubles the time to 40 s. Ramps of 0.2 at each
        // end add 5 s, and idle times of 1 and 2 add 3 s more, for 28 s.
        assertEquals(20f, slide(0f, 1f, 1f, 0f, 0f, 0f, 0f), 1e-3f)
        assertEquals(10f, slide(0.75f, 0.25f, 1f, 0f, 0f, 0f, 0f), 1e-3f)
        assertEquals(40f, slide(0f, 1f, 0.5f, 0f, 0f, 0f, 0f), 1e-3f)
        assertEquals(25f, slide(0f, 1f, 1f, 0.2f, 0.2f, 0f, 0f), 1e-3f)
        assertEquals(28f, slide(0f, 1f, 1f, 0.2f, 0.2f, 1f, 2f), 1e-3f)
    }

    @Test
    fun timelapseTakesAPhotoCountOrAnIntervalAndRefusesNeither() {
        // 1200 photos over 3600 s give a 3 s interval and, at 25 fps, 1200 / 25 = 48 s of video.
        val byCount = timelapse(3600f, 1200, 0f)
        assertEquals(0, byCount.result)
        assertEquals(1200, byCount.shots)
        assertEquals(3f, byCount.interval, 1e-4f)
        assertEquals(48f, byCount.video, 1e-4f)
        assertEquals(2f, byCount.pre, 1e-4f)

        // A negative count asks for the interval instead: 3600 / 0.3 = 12000 photos and 480 s of
        // video at 25 fps. With neither a count nor an interval, the call fails.
        val byInterval = timelapse(3600f, -1, 0.3f)
        assertEquals(12000, byInterval.shots)
        assertEquals(480f, byInterval.video, 1e-3f)

        assertNotEquals(0, timelapse(3600f, -1, 0f).result)
    }

    @Test
    fun warpersShapeTheInnerPointsAndTheShortestInterval() {
        val flat = timelapse(3600f, 1200, 0f, motion = FloatArray(8) { 0.5f })
        // A flat motion warper, 0.5 everywhere, puts the six inner points evenly at k/7 of both
        // distance and time.
        for (k in 1..6) {
            assertEquals(k / 7f, flat.partialPercentages[k - 1], 1e-3f)
            assertEquals(3600f * k / 7f, flat.partialSeconds[k - 1], 1f)
        }
        // Slow values in the first half of the motion warper pull the third inner point back by
        // more than 0.1 of the distance.
        val fastEnd = timelapse(3600f, 1200, 0f, motion = floatArrayOf(0.1f, 0.1f, 0.1f, 0.1f, 1f, 1f, 1f, 1f))
        assertTrue(fastEnd.partialPercentages[2] < 3 / 7f - 0.1f)
        val slowStart = FloatArray(8) { if (it < 4) 0.1f else 1f }
        // With simulate on, a time warper that is slow in its first half moves the third point
        // more than 100 s earlier and shortens the interval below the plain 3 s.
        val warped = timelapse(3600f, 1200, 0f, time = slowStart, simulate = true)
        assertTrue(warped.partialSeconds[2] < 3600f * 3 / 7f - 100f)
        assertTrue(warped.interval < 3f)
    }

    @Test
    fun stopMotionVideoIsPhotosOverFps() {
        val duration = FloatArray(1)
        // Runs stop motion with fixed slide settings and a given photo count and fps; the video
        // length is written into duration.
        val args = { shots: Int, fps: Float ->
            libSliderOnePro.libSliderOnePro_calculateStopmotionParameters(ShortArray(256), ShortArray(1), 0f, 1f, 0.2f, 0.2f,
                    0.5f, 0f, 0f, SliderAction.SliderAction_A_to_B, fps, 0, FloatArray(8), 8, FloatArray(8), duration,
                    FloatArray(1), FloatArray(1), shots)
        }
        assertEquals(0, args(100, 25f))
        // 100 photos at 25 fps make 4 s of video, while zero fps or zero photos are refused.
        assertEquals(4f, duration[0], 1e-4f)
        assertNotEquals(0, args(100, 0f))
        assertNotEquals(0, args(0, 25f))
    }
}
