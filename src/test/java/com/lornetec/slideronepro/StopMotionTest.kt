/*
 * Starts a stop motion run of 10 frames through the Bluetooth manager and checks the capture
 * screen. A stay tap sends 0x32. A next tap first switches the button to its confirm image, and
 * only the second tap sends 0x33. Abort also needs two taps, the second sending 0x14. The last
 * part closes the run on the slider side while abort is armed.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.fragments.StopMotionFragment
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.sim.SimulatedSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StopMotionTest : AppDriver() {

    @Test
    fun captureButtonsAndAbortDriveTheRun() {
        connect()
        SliderBluetoothManager.addCommand(SliderCommand.startStopMotion(25, FloatArray(8) { 0.5f }, false, 10,
                SliderAction.SliderAction_A_to_B))
        assertTrue(until { screen() is StopMotionFragment && frames(0x30).isNotEmpty() })

        sent(0x32) { click(R.id.capture_stay_button) }
        click(R.id.capture_next_button)
        assertEquals(R.drawable.capture_next_sure, imageOf(R.id.capture_next_button))
        sent(0x33) { click(R.id.capture_next_button) }
        assertTrue(reported(SimulatedSlider.STOPMOTION_RUNNING))
        assertTrue(until { SliderStateManager.stopMotionStatus?.shotCounterUntil == 2L })
        wait(1500)
        // The run screen must still be open 1.5 seconds after the shot counter reaches 2.
        assertEquals(StopMotionFragment::class, screen()!!::class)
        // 2 of 10 frames gives 20 percent, and 2 frames at 25 fps give 0.08 s, shown as 0.1 sec.
        assertEquals("PROGRESS: %20", text(R.id.stop_motion_progress_text))
        assertEquals("2", text(R.id.stop_motion_frame_current))
        assertEquals("0.1 sec", text(R.id.stop_motion_duration_value))

        click(R.id.stop_motion_abort)
        sent(0x14) { click(R.id.stop_motion_abort) }
        assertTrue(until { screen() is MainFragment })

        // An armed abort left behind when the run ends elsewhere does not reach the closed screen.
        SliderBluetoothManager.addCommand(SliderCommand.startStopMotion(25, FloatArray(8) { 0.5f }, false, 10,
                SliderAction.SliderAction_A_to_B))
        assertTrue(until { screen() is StopMotionFragment })
        click(R.id.stop_motion_abort)
        // Setting the simulated state to idle ends the run from the slider while the abort is
        // still armed.
        slider.state = SimulatedSlider.IDLE
        assertTrue(until { screen() is MainFragment })
        // The wait outlasts the armed period, and the test passes only if nothing fails in that
        // time.
        wait(3500)
    }
}
