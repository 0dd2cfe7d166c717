/*
 * Checks that a firmware update stops when the slider does not answer. After the first 'a' frame
 * goes unanswered, the command queue empties and no 'b' frame follows, even ten seconds later.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.fragments.FirmwareFragment
import com.lornetec.slideronepro.sim.PhoneHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FirmwareTimeoutTest : AppDriver() {

    @Test
    fun aFirmwarePacketWithoutReplyAbortsTheUpdateAtOnce() {
        slider = PhoneHost.switchOnSlider(0, 14)
        controller = PhoneHost.launch()
        assertTrue(until { screen() is FirmwareFragment })
        // Firmware 0.14 has opened the firmware screen, and from here on the slider stops replying
        // before the update starts.
        slider.setAnswering(false)
        click(R.id.firmware_start_button)
        assertTrue(until { slider.received.any { it[0] == 'a'.code.toByte() } })
        assertTrue(until { SliderBluetoothManager.getQueueSize() == 0 })
        wait(10_000)
        assertEquals(0, slider.received.count { it[0] == 'b'.code.toByte() })
        assertEquals(0, SliderBluetoothManager.getQueueSize())
    }
}
