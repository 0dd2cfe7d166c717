package com.lornetec.slideronepro

import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.lib.SliderAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PollingTimeoutReconnectTest : AppDriver() {

    private fun codesSince(index: Int) = slider.received.drop(index).map { it[0].toInt() }.toSet()

    @Test
    fun pollsFollowTheStateAndTimeoutsReconnect() {
        connect()
        var mark = slider.received.size
        wait(3000)
        assertEquals(setOf(0x10), codesSince(mark))

        // Timelapsing: the timelapse status joins the cycle, and leaves it with the timelapse.
        SliderBluetoothManager.addCommand(SliderCommand.startTimelapse(25, 60, 0, SliderAction.SliderAction_A_to_B,
                FloatArray(8) { 1f }, FloatArray(8) { 1f }, false, 0, 2f))
        assertTrue(until { frames(0x20).size >= 2 })
        assertTrue(until(70_000) { status() == "STATUS: Idle" })
        mark = slider.received.size
        wait(3000)
        assertEquals(setOf(0x10), codesSince(mark))

        // Seven missed replies with current firmware: disconnect, then reconnect in the foreground.
        slider.setAnswering(false)
        val silent = slider.received.size
        assertTrue(until { !SliderBluetoothManager.isConnected() })
        assertEquals(7, slider.received.size - silent)
        slider.setAnswering(true)
        assertTrue(until { SliderBluetoothManager.isConnected() && screen() is MainFragment })

        // A link the slider drops is reconnected too; leaving the app disconnects it.
        slider.dropLink()
        assertTrue(until { !SliderBluetoothManager.isConnected() })
        assertTrue(until { SliderBluetoothManager.isConnected() && status() == "STATUS: Idle" })
        controller.pause()
        assertTrue(until { !SliderBluetoothManager.isConnected() })
        wait(6000)
        assertFalse(SliderBluetoothManager.isConnected())

        // Leaving while the scan still searches does not block the next connection.
        controller.resume()
        controller.windowFocusChanged(true)
        controller.pause()
        controller.resume()
        controller.windowFocusChanged(true)
        assertTrue(until { SliderBluetoothManager.isConnected() && status() == "STATUS: Idle" })
    }
}
