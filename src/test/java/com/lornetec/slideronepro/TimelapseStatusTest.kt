/*
 * Starts a 300-frame timelapse through the Bluetooth manager and checks the status screen against
 * the shot counter the slider reports. Once at least 10 shots are counted, the frame, progress,
 * video duration and clock texts must match that counter. One abort tap arms the button with the
 * sure image, and it disarms by itself within 3.5 seconds. Two taps then send 0x14 and return to
 * the main screen. The last part ends the run from the slider while abort is armed.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.fragments.TimelapseStatusFragment
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.sim.SimulatedSlider
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimelapseStatusTest : AppDriver() {

    @Test
    fun showsTheReportedRunAndAbortsOnASecondTap() {
        connect()
        SliderBluetoothManager.addCommand(SliderCommand.startTimelapse(25, 600, 0, SliderAction.SliderAction_A_to_B,
                FloatArray(8) { 0.5f }, FloatArray(8) { 0.5f }, false, 300, 0f))
        assertTrue(until { screen() is TimelapseStatusFragment })
        assertEquals("STATUS: Timelapsing", status())
        assertTrue(until(30_000) { (SliderStateManager.timelapseStatus?.shotCounterUntil ?: 0) >= 10 })
        // The short wait lets the screen catch up with the counter that is read next.
        wait(100)
        val shots = SliderStateManager.timelapseStatus!!.shotCounterUntil
        assertEquals("$shots", text(R.id.timelapse_frame_current))
        assertEquals(" / 300", text(R.id.timelapse_frame_total))
        // For example, 12 shots give 12 × 100 / 300 = 4%, and 12 / 25 = 0.48 s, shown as 0.5 sec.
        assertEquals(String.format(Locale.ENGLISH, "%.0f%%", shots * 100.0 / 300), text(R.id.timelapse_progress_text))
        assertEquals(String.format(Locale.ENGLISH, "%.1f sec", shots / 25f), text(R.id.timelapse_duration_value))
        // This early in the run, ten minutes remain and none have passed.
        assertEquals("10 min", text(R.id.time_remaining_minutes))
        assertEquals("00 min", text(R.id.time_elapsed_minutes))

        click(R.id.timelapse_abort)
        assertEquals(R.drawable.sure, imageOf(R.id.timelapse_abort))
        wait(3500)
        assertEquals(R.drawable.abort, imageOf(R.id.timelapse_abort))
        click(R.id.timelapse_abort)
        sent(0x14) { click(R.id.timelapse_abort) }
        assertTrue(until { screen() is MainFragment })

        // An armed abort left behind when the run ends elsewhere does not reach the closed screen.
        SliderBluetoothManager.addCommand(SliderCommand.startTimelapse(25, 600, 0, SliderAction.SliderAction_A_to_B,
                FloatArray(8) { 0.5f }, FloatArray(8) { 0.5f }, false, 300, 0f))
        assertTrue(until { screen() is TimelapseStatusFragment })
        click(R.id.timelapse_abort)
        // Setting the simulated state to idle ends the run while the abort is armed; the wait
        // below must pass without failure.
        slider.state = SimulatedSlider.IDLE
        assertTrue(until { screen() is MainFragment })
        wait(3500)
    }
}
