package com.lornetec.slideronepro

import com.lornetec.slideronepro.sim.PhoneHost
import org.junit.Assert.assertTrue
import org.junit.Test

class ScanThrottleReconnectTest : AppDriver() {

    @Test
    fun aFailedScanDoesNotBlockLaterConnections() {
        slider = PhoneHost.switchOnSlider(0, 15)
        controller = PhoneHost.launch()
        // The sixth scan within 30 seconds is refused; once that time has passed, a later one connects.
        repeat(5) {
            controller.pause()
            controller.resume()
            controller.windowFocusChanged(true)
        }
        assertTrue(until(300_000) { status() == "STATUS: Idle" })
    }
}
