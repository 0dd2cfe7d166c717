/*
 * With the simulated slider set not to answer from before launch, the app must open the firmware
 * screen within 30 seconds.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.fragments.FirmwareFragment
import com.lornetec.slideronepro.sim.PhoneHost
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeoutWithUnknownFirmwareTest : AppDriver() {

    @Test
    fun timeoutBeforeTheVersionIsKnownOpensTheFirmwareScreen() {
        slider = PhoneHost.switchOnSlider(0, 15)
        slider.setAnswering(false)
        controller = PhoneHost.launch()
        assertTrue(until(30_000) { screen() is FirmwareFragment })
    }
}
