/*
 * Checks the combined slide button. A tap sends a 0x13 frame whose byte 30 is 3, and a long press
 * sends one whose byte 30 is 2. Repeating the same gesture sends 0x14 and brings the slider back
 * to idle.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.sim.SimulatedSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SlideAndLoopTest : AppDriver() {

    @Test
    fun tapSlidesNearToFarLongPressLoopsAndEachStopsItsOwn() {
        connect()
        carriageAt(0.4f)
        val slide = sent(0x13) { click(R.id.slide_button) }
        assertEquals(3, slide[30].toInt())
        // Nearer A, so the slider first goes to A and then slides from A to B.
        assertTrue(reported(SimulatedSlider.POSITIONING))
        // The A-to-B button first shows its going-to-A image while positioning, then its sliding
        // image.
        assertEquals(R.drawable.a_to_b_going_to_a, imageOf(R.id.a_to_b_slide_button))
        assertTrue(reported(SimulatedSlider.SLIDING))
        assertEquals(R.drawable.a_to_b_sliding, imageOf(R.id.a_to_b_slide_button))
        sent(0x14) { click(R.id.slide_button) }
        assertTrue(reported(SimulatedSlider.IDLE))

        val loop = sent(0x13) { view<android.view.View>(R.id.slide_button).performLongClick() }
        assertEquals(2, loop[30].toInt())
        assertTrue(reported(SimulatedSlider.SLIDING))
        // During a loop, the slide button itself shows the loop image.
        assertEquals(R.drawable.slide_loop, imageOf(R.id.slide_button))
        sent(0x14) { view<android.view.View>(R.id.slide_button).performLongClick() }
        assertTrue(reported(SimulatedSlider.IDLE))
    }
}
