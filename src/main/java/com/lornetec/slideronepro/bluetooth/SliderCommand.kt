/*
 * Builds the byte payloads sent to the slider, one factory per command kind. Most factories call a
 * libSliderOnePro encoder that writes into a 256-entry ShortArray and reports the used length in a
 * one-element array. createCommand then narrows that prefix to bytes. Motion and program commands
 * read the current SliderStateManager fields at call time, so settings must be assigned before the
 * factory is called. The reset and firmware commands build their bytes directly, without the
 * library.
 */
package com.lornetec.slideronepro.bluetooth

import com.lornetec.slideronepro.SliderStateManager
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.lib.SliderSettings
import com.lornetec.slideronepro.lib.libSliderOnePro

/**
 * The constructor is private, so instances come only from the companion factories; delayMs stays 0
 * except for firmwareCommand.
 */
class SliderCommand private constructor(val type: SliderCommandType, payload: ByteArray, val delayMs: Long = 0) {
    /**
     * Kept as a mutable var; equals and hashCode read whatever array and contents it holds at the
     * moment they run.
     */
    var payload: ByteArray = payload

    /**
     * Equality uses the type and the payload bytes, not delayMs. Two firmware chunks with the same
     * bytes but different delays therefore compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is SliderCommand && other.type == type && other.payload.contentEquals(payload)
    }

    /**
     * Derived from contentHashCode, so it agrees with the content-based equals. Equal payloads of
     * the same type hash alike even when they are distinct arrays.
     */
    override fun hashCode(): Int = 31 * type.hashCode() + payload.contentHashCode()

    companion object {
        // Encodes a status request; the library needs no inputs beyond the output buffer and
        // length slot.
        fun updateStatus(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_getStatus(ret, sizeArray)

            return createCommand(SliderCommandType.STATUS, ret, sizeArray[0])
        }

        // Forwards the two manual-control values to the encoder unchanged; no range is checked
        // here.
        fun manualSlideUpdate(x: Float, y: Float): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_remoteSlide_update(ret, sizeArray, x, y)

            return createCommand(SliderCommandType.MANUAL_SLIDE, ret, sizeArray[0])
        }

        // Moves to the stored start position. The value is read once, so a later change to
        // startPosition needs a new command.
        fun recallA(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_gotoLocation(ret, sizeArray, SliderStateManager.startPosition)

            return createCommand(SliderCommandType.RECALL_A, ret, sizeArray[0])
        }

        // Same as recallA but targets endPosition and tags the result RECALL_B.
        fun recallB(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_gotoLocation(ret, sizeArray, SliderStateManager.endPosition)

            return createCommand(SliderCommandType.RECALL_B, ret, sizeArray[0])
        }

        // The four slide factories pass the same seven stored motion values and differ only in the
        // SliderAction and command type. The trailing FloatArray(1) is an output slot that is
        // allocated and then dropped.
        fun aToBSlide(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_startSlide(ret,
                    sizeArray,
                    SliderStateManager.startPosition,
                    SliderStateManager.endPosition,
                    SliderStateManager.speed,
                    SliderStateManager.accelerationIn,
                    SliderStateManager.accelerationOut,
                    SliderStateManager.idleStart,
                    SliderStateManager.idleEnd,
                    SliderAction.SliderAction_A_to_B,
                    FloatArray(1))

            return createCommand(SliderCommandType.A_TO_B_SLIDE, ret, sizeArray[0])
        }

        // Same inputs as aToBSlide, with the B-to-A action.
        fun bToASlide(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_startSlide(ret,
                    sizeArray,
                    SliderStateManager.startPosition,
                    SliderStateManager.endPosition,
                    SliderStateManager.speed,
                    SliderStateManager.accelerationIn,
                    SliderStateManager.accelerationOut,
                    SliderStateManager.idleStart,
                    SliderStateManager.idleEnd,
                    SliderAction.SliderAction_B_to_A,
                    FloatArray(1))

            return createCommand(SliderCommandType.B_TO_A_SLIDE, ret, sizeArray[0])
        }

        // Same inputs, with the near-to-far action, tagged SLIDE.
        fun slide(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_startSlide(ret,
                    sizeArray,
                    SliderStateManager.startPosition,
                    SliderStateManager.endPosition,
                    SliderStateManager.speed,
                    SliderStateManager.accelerationIn,
                    SliderStateManager.accelerationOut,
                    SliderStateManager.idleStart,
                    SliderStateManager.idleEnd,
                    SliderAction.SliderAction_Near_to_Far,
                    FloatArray(1))

            return createCommand(SliderCommandType.SLIDE, ret, sizeArray[0])
        }

        // Same inputs, with the loop action, tagged SLIDE_LOOP.
        fun slideLoop(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_startSlide(ret,
                    sizeArray,
                    SliderStateManager.startPosition,
                    SliderStateManager.endPosition,
                    SliderStateManager.speed,
                    SliderStateManager.accelerationIn,
                    SliderStateManager.accelerationOut,
                    SliderStateManager.idleStart,
                    SliderStateManager.idleEnd,
                    SliderAction.SliderAction_Loop,
                    FloatArray(1))

            return createCommand(SliderCommandType.SLIDE_LOOP, ret, sizeArray[0])
        }

        // Encodes a stop with no parameters beyond the output buffers.
        fun stop(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_stopAction(ret, sizeArray)

            return createCommand(SliderCommandType.STOP, ret, sizeArray[0])
        }

        // Encodes a timelapse start from the stored motion values plus these arguments. Only the
        // encoded bytes are kept.
        fun startTimelapse(fps: Int, howLongAreWeHereFor: Int, preDelaySeconds: Int, slideBehavior: SliderAction,
                           timeWarperValues: FloatArray, motionWarperValues: FloatArray,
                           isMotionWarpEnabled: Boolean, totalShotCount: Int, interval: Float): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            val shotCount = IntArray(1)
            val shotDuration = FloatArray(1)
            // The six-entry and single-entry arrays are output slots filled by the library. None
            // of them is read afterwards, so its computed durations, delays, shot count and
            // interval are not returned to the caller.
            val partialVideoSeconds = FloatArray(6)
            val partialPercentages = FloatArray(6)
            val intervalCalculatedSec = FloatArray(1)
            val preDelaySec = FloatArray(1)
            val postDelaySec = FloatArray(1)

            // Whole epoch seconds, because integer division drops the milliseconds: 1700000000999
            // becomes 1700000000.
            val currentTimestamp = System.currentTimeMillis() / 1000

            // Each warper array is passed with its own size, so the library reads only that many
            // entries. The Boolean becomes a short, 1 or 0.
            libSliderOnePro.libSliderOnePro_calculateTimelapseParameters(ret, sizeArray,
                    SliderStateManager.startPosition,
                    SliderStateManager.endPosition,
                    SliderStateManager.accelerationIn,
                    SliderStateManager.accelerationOut,
                    SliderStateManager.speed,
                    SliderStateManager.idleStart,
                    SliderStateManager.idleEnd,
                    slideBehavior,
                    fps.toFloat(),
                    howLongAreWeHereFor.toFloat(),
                    currentTimestamp,  // start time in epoch seconds
                    preDelaySeconds.toLong(),
                    (if (isMotionWarpEnabled) 1 else 0).toShort(),
                    motionWarperValues,
                    motionWarperValues.size,
                    partialPercentages,
                    timeWarperValues,
                    timeWarperValues.size,
                    partialVideoSeconds,
                    shotDuration,
                    preDelaySec,
                    postDelaySec,
                    shotCount,
                    totalShotCount,
                    interval,
                    intervalCalculatedSec,
                    1.toShort())

            return createCommand(SliderCommandType.TIMELAPSE, ret, sizeArray[0])
        }

        // Encodes a stop-motion start, like startTimelapse but without timing inputs. It uses an
        // eight-entry partial-percentage output where the timelapse uses six.
        fun startStopMotion(fps: Int, motionWarperValues: FloatArray,
                            isMotionWarperEnabled: Boolean, totalShotCount: Int, slideBehavior: SliderAction): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            // Output slots for the library; none is read after the call, so only the encoded bytes
            // survive.
            val partialPercentages = FloatArray(8)
            val slideDuration = FloatArray(1)
            val preDelaySec = FloatArray(1)
            val postDelaySec = FloatArray(1)

            libSliderOnePro.libSliderOnePro_calculateStopmotionParameters(ret, sizeArray,
                    SliderStateManager.startPosition,
                    SliderStateManager.endPosition,
                    SliderStateManager.accelerationIn,
                    SliderStateManager.accelerationOut,
                    SliderStateManager.speed,
                    SliderStateManager.idleStart,
                    SliderStateManager.idleEnd,
                    slideBehavior,
                    fps.toFloat(),
                    (if (isMotionWarperEnabled) 1 else 0).toShort(),
                    motionWarperValues,
                    motionWarperValues.size,
                    partialPercentages,
                    slideDuration,
                    preDelaySec,
                    postDelaySec,
                    totalShotCount)

            return createCommand(SliderCommandType.STOP_MOTION_START, ret, sizeArray[0])
        }

        // Polls timelapse progress. The reply is tagged TIMELAPSE_STATUS, which lets response
        // handling tell it apart from STATUS.
        fun updateTimelapseStatus(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_getTimelapseStatus(ret, sizeArray)

            return createCommand(SliderCommandType.TIMELAPSE_STATUS, ret, sizeArray[0])
        }

        // Polls stop-motion progress with the same buffer pattern.
        fun updateStopMotionStatus(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_getStopmotionStatus(ret, sizeArray)

            return createCommand(SliderCommandType.STOP_MOTION_STATUS, ret, sizeArray[0])
        }

        // Encodes one shoot-and-advance step of a stop-motion sequence.
        fun captureAndGoNext(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_stopmotionShootAndMove(ret, sizeArray)

            return createCommand(SliderCommandType.STOP_MOTION, ret, sizeArray[0])
        }

        // Encodes a shot without moving. It is tagged STOP_MOTION_STATUS, the same type
        // updateStopMotionStatus uses, so equals separates the two only by payload.
        fun captureAndStay(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_stopmotionShoot(ret, sizeArray)

            return createCommand(SliderCommandType.STOP_MOTION_STATUS, ret, sizeArray[0])
        }

        fun getVersionInfo(): SliderCommand {
            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_getVersionInfo(ret, sizeArray)

            return createCommand(SliderCommandType.VERSION, ret, sizeArray[0])
        }

        // A single fixed byte, built without the library and tagged IO_CTRL.
        fun resetDevice(): SliderCommand {
            val ret = byteArrayOf(0x80.toByte())
            return SliderCommand(SliderCommandType.IO_CTRL, ret)
        }

        // Copies the caller's bytes so that later edits to command do not reach the queued
        // payload. delayMs travels with the command unchanged.
        fun firmwareCommand(command: ByteArray, delayMs: Long): SliderCommand {
            val ret = ByteArray(command.size)
            System.arraycopy(command, 0, ret, 0, command.size)
            return SliderCommand(SliderCommandType.FIRMWARE, ret, delayMs)
        }

        // A single fixed byte tagged FIRMWARE_FINISH, built the same way as resetDevice.
        fun firmwareFinishCommand(): SliderCommand {
            val ret = byteArrayOf(0x78.toByte())
            return SliderCommand(SliderCommandType.FIRMWARE_FINISH, ret)
        }

        // The flag is inverted on its way in. Enabled writes muted = 0 and disabled writes muted =
        // 1. No other setting is assigned, so the rest keep whatever a new SliderSettings holds.
        fun setConfiguration(isBuzzerEnabled: Boolean): SliderCommand {
            val configuration = SliderSettings()
            configuration.setIsBuzzerMuted(if (isBuzzerEnabled) 0.toShort() else 1.toShort())

            val ret = ShortArray(256)
            val sizeArray = ShortArray(1)
            libSliderOnePro.libSliderOnePro_writeSettings(ret, sizeArray, configuration)

            return createCommand(SliderCommandType.CONFIGURATION, ret, sizeArray[0])
        }

        // Keeps only the first length entries of ptr. A length above ptr.size (256 in every
        // caller) throws ArrayIndexOutOfBoundsException. A negative length makes ByteArray throw,
        // and zero gives an empty payload.
        private fun createCommand(bleCommandType: SliderCommandType, ptr: ShortArray, length: Short): SliderCommand {
            val payload = ByteArray(length.toInt())
            for (i in 0 until length.toInt()) {
                // toByte keeps the low 8 bits. A short of 200 becomes byte -56 with the same bit
                // pattern, and 0x1A5 becomes 0xA5.
                payload[i] = ptr[i].toByte()
            }

            return SliderCommand(bleCommandType, payload)
        }
    }
}
