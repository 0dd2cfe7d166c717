/*
 * Runs the slider's firmware update screen and shows its progress. Pressing the start button
 * disables it and calls firmwareUpdate, which reads the bundled firmware asset and queues the
 * whole update on SliderBluetoothManager: a reset, two single-letter firmware commands, one 'b'
 * packet per 128 bytes, and a finish command. It then starts the queue. refresh is called from
 * outside while the queue drains. It turns the remaining queue size into a sent-packet count
 * against totalPacketCount, which firmwareUpdate fills in. If reading or queueing throws, the
 * button is re-enabled so the update can be started again.
 */
package com.lornetec.slideronepro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lornetec.slideronepro.R
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Locale

class FirmwareFragment : SliderFragment() {

    /**
     * Stays -1 until firmwareUpdate has queued the packets; setCurrent draws nothing while it is
     * negative, so early refresh calls leave the progress views untouched.
     */
    private var totalPacketCount = -1

    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_FIRMWARE


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_firmware, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val startButton = getView()?.findViewById<ImageButton>(R.id.firmware_start_button)
        startButton?.setOnClickListener { view ->
            run {
                // The button is greyed and disabled before the update starts, so a second tap
                // cannot queue the firmware twice.
                getView()?.findViewById<ImageButton>(R.id.firmware_start_button)?.setImageResource(R.drawable.start_inactive)
                getView()?.findViewById<ImageButton>(R.id.firmware_start_button)?.isEnabled = false
                firmwareUpdate()
            }
        }
    }

    private fun firmwareUpdate() {
        val context = this.activity
        context?.apply {
            try {
                val inputStream = assets.open("_latestSliderOnePlusFirmware.bin")
                val parsedHex = toByteArray(inputStream)
                val hexlen = parsedHex.size
                // One command byte followed by a 128-byte payload.
                val txBuffer = ByteArray(128 + 1)
                var startIndex = 0

                val bm = SliderBluetoothManager
                // Reset Device First
                bm.addCommand(SliderCommand.resetDevice(), false)

                // These three commands go in ahead of the data packets, so the device gets them
                // first; the 500 and 0 are passed through to firmwareCommand unchanged.
                bm.addCommand(SliderCommand.firmwareCommand(byteArrayOf('a'.toByte()), 500), false)
                bm.addCommand(SliderCommand.firmwareCommand(byteArrayOf('d'.toByte()), 0), false)

                // Each pass sends the 128 bytes starting at startIndex. A file whose length is not
                // a multiple of 128 ends with a short chunk, and the rest of that chunk is filled
                // with 0xFF.
                while (startIndex < hexlen) {
                    txBuffer[0] = 'b'.toByte()
                    for (i in 0..127) {
                        if (startIndex + i < hexlen) {
                            txBuffer[i + 1] = parsedHex[startIndex + i]
                        } else {
                            // pad the last packet with 0xFF
                            txBuffer[i + 1] = -1
                        }
                    }

                    // Firmware data packets of 128 bytes
                    bm.addCommand(SliderCommand.firmwareCommand(txBuffer, 0))

                    startIndex += 128
                }
                // Firmware finish
                bm.addCommand(SliderCommand.firmwareFinishCommand())

                // This is the denominator used for progress. For a 300-byte file, 300/128 is 2 in
                // integer arithmetic, plus 5 gives 7.
                totalPacketCount = Math.ceil((hexlen / 128).toDouble()).toInt() + 5

                bm.processQueue()
            } catch (e: Exception) {
                e.printStackTrace()
                // Lets the user try again.
                getView()?.findViewById<ImageButton>(R.id.firmware_start_button)?.setImageResource(android.R.drawable.ic_media_play)
                getView()?.findViewById<ImageButton>(R.id.firmware_start_button)?.isEnabled = true
            }

        }


    }

    /**
     * Copies the stream one byte at a time until read returns -1. If reading throws, the error is
     * printed and the bytes read so far are returned, so a failed read can yield a short or empty
     * array rather than an exception.
     */
    private fun toByteArray(inputStream: InputStream): ByteArray {
        val buffer = ByteArrayOutputStream()
        try {
            var nRead: Int = inputStream.read()
            while (nRead != -1) {
                buffer.write(nRead)
                nRead = inputStream.read()
            }
            buffer.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                buffer.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return buffer.toByteArray()
    }

    /**
     * current is the number of commands already taken off the queue. For example, with
     * totalPacketCount 7 and 3 still queued, current is 4. The bar weight becomes 4/7, about 0.57,
     * and the text reads 57% because the division is integer.
     */
    private fun setCurrent(current: Int) {
        if (totalPacketCount >= 0) {
            val progressImageLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
            progressImageLayoutParams.weight = current.toFloat() / totalPacketCount.toFloat()
            getView()?.findViewById<ImageView>(R.id.firmware_progress)?.setLayoutParams(progressImageLayoutParams)

            getView()?.findViewById<TextView>(R.id.firmware_progress_text)?.text = String.format(Locale.ENGLISH, "PROGRESS: %d%%", current * 100 / totalPacketCount)
            getView()?.findViewById<TextView>(R.id.firmware_packet_text)?.text = String.format(Locale.ENGLISH, "%d out of %d packets sent.", current, totalPacketCount)
        }

    }

    override fun refresh() {
        val queueLength = SliderBluetoothManager.getQueueSize()
        // Queue entries still waiting are counted as unsent, so the progress rises as the queue
        // shrinks.
        setCurrent(totalPacketCount - queueLength)
    }
}
