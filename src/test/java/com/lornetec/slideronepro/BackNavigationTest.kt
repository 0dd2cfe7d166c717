/*
 * Checks back navigation on a connected app. Back leaves the settings screen for the main screen,
 * which then stays put while status polling goes on. Back on the timelapse status screen neither
 * pops it nor finishes the activity.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.fragments.SettingsFragment
import com.lornetec.slideronepro.fragments.TimelapseStatusFragment
import com.lornetec.slideronepro.lib.SliderAction
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BackNavigationTest : AppDriver() {

    @Test
    fun backPopsPushedScreensButNotTheTimelapseStatus() {
        connect()
        click(R.id.settings_button)
        assertTrue(until { screen() is SettingsFragment })
        activity.onBackPressed()
        assertTrue(until { screen() is MainFragment })
        // Two seconds of status replies must not pull the app off the main screen.
        wait(2000)
        assertTrue(screen() is MainFragment)

        // The timelapse is started by queuing its command directly, without going through the
        // timelapse screens.
        SliderBluetoothManager.addCommand(SliderCommand.startTimelapse(25, 600, 0, SliderAction.SliderAction_A_to_B,
                FloatArray(8) { 0.5f }, FloatArray(8) { 0.5f }, false, 300, 0f))
        assertTrue(until { screen() is TimelapseStatusFragment })
        activity.onBackPressed()
        wait(500)
        assertTrue(screen() is TimelapseStatusFragment)
        assertFalse(activity.isFinishing)
    }
}
