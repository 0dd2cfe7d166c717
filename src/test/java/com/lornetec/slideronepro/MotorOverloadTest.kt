/*
 * Checks that a move ending in motor overload shows one overload alert and no more.
 * overloadDialogs counts support AlertDialogs that Robolectric recorded and that are still
 * showing. After an A-to-B slide ends in overload, exactly one alert with the overload message
 * stays up for three more seconds. A later B-to-A move without overload must add none.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.sim.SimulatedSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MotorOverloadTest : AppDriver() {

    private fun overloadDialogs() = ShadowDialog.getShownDialogs().count {
        it is android.support.v7.app.AlertDialog && it.isShowing
    }

    @Test
    fun aMoveEndingInOverloadWarnsOncePerIdlePeriod() {
        connect()
        carriageAt(0.2f)
        slider.overloadOnMoveEnd = true
        sent(0x11) { click(R.id.a_to_b_slide_button) }
        assertTrue(reported(SimulatedSlider.POSITIONING))
        assertTrue(reported(SimulatedSlider.IDLE, 0f))
        assertTrue(until { overloadDialogs() == 1 })
        wait(3000)
        assertEquals(1, overloadDialogs())
        assertEquals(activity.getString(R.string.motor_overload_message),
                (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog)
                        .findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())

        slider.overloadOnMoveEnd = false
        sent(0x11) { click(R.id.b_to_a_slide_button) }
        assertTrue(reported(SimulatedSlider.IDLE, 1f))
        wait(2000)
        assertEquals(1, overloadDialogs())
    }
}
