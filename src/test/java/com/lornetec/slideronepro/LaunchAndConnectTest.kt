/*
 * Checks launch and connection. With two sliders switched on, the app connects only to the one
 * from PhoneHost, not the one switched on at -90, and shows its status and battery. With location
 * off, it shows a dialog and sends nothing to the slider.
 */
package com.lornetec.slideronepro

import android.support.v7.app.AlertDialog
import com.lornetec.slideronepro.fragments.SearchingFragment
import com.lornetec.slideronepro.sim.PhoneHost
import com.lornetec.slideronepro.sim.SimulatedSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class LaunchAndConnectTest : AppDriver() {

    @Test
    fun connectsToTheStrongestSliderAndShowsItsStatus() {
        val weaker = SimulatedSlider(RuntimeEnvironment.getApplication(), "C0:FF:EE:00:00:02", 0, 15)
        weaker.switchOn(-90)
        slider = PhoneHost.switchOnSlider(0, 15)
        slider.battery = 0.5f
        controller = PhoneHost.launch()
        assertTrue(until { screen() is SearchingFragment })
        assertTrue(until { status() == "STATUS: Idle" && frames(0x41).isNotEmpty() })

        // These are the first four frames the slider receives, in order. 0x10 is the status
        // request and 0x41 the configuration frame, as LibraryTest shows.
        assertEquals(listOf(0x10, 0x10, 0x50, 0x41), synchronized(slider.received) { slider.received.take(4) }.map { it[0].toInt() })
        // Byte 2 of the first configuration frame is expected to be 0, where
        // setConfiguration(false) in LibraryTest gives 1.
        assertEquals(0, frames(0x41).first()[2].toInt())
        assertTrue(weaker.received.isEmpty())
        // A battery level of 0.5 falls in the 0.4 to 0.79 band, which shows battery_2.
        assertEquals(R.drawable.battery_2, imageOf(R.id.battery_indicator))
    }

    @Test
    fun locationOffAsksForItAndDoesNotScan() {
        // Location mode 0 is the platform's value for location off.
        android.provider.Settings.Secure.putInt(RuntimeEnvironment.getApplication().contentResolver,
                android.provider.Settings.Secure.LOCATION_MODE, 0)
        slider = PhoneHost.switchOnSlider(0, 15)
        controller = PhoneHost.launch()
        wait(3000)
        assertTrue(ShadowDialog.getLatestDialog() is android.app.AlertDialog)
        assertTrue(slider.received.isEmpty())
    }
}
