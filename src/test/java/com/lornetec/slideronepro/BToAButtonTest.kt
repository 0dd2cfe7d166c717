/*
 * Mirrors the A-to-B test for the B-to-A button. From 0.4 it recalls B at position 1, then slides,
 * then stops. The images change from go-to-B to B-to-A only once the carriage reports idle at 1.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.sim.SimulatedSlider
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BToAButtonTest : AppDriver() {

    @Test
    fun recallsBSlidesToAAndStopsItsOwnMotion() {
        connect()
        carriageAt(0.4f)
        assertEquals(R.drawable.go_to_b_idle, imageOf(R.id.b_to_a_slide_button))

        val recall = sent(0x11) { click(R.id.b_to_a_slide_button) }
        // The recall target is read as a little-endian float at byte 2, and the B-to-A button
        // targets 1.
        assertEquals(1f, ByteBuffer.wrap(recall).order(ByteOrder.LITTLE_ENDIAN).getFloat(2), 1e-6f)
        assertTrue(reported(SimulatedSlider.POSITIONING))
        assertEquals(R.drawable.go_to_b_active, imageOf(R.id.b_to_a_slide_button))
        assertTrue(reported(SimulatedSlider.IDLE, 1f))
        assertEquals(R.drawable.b_to_a_idle, imageOf(R.id.b_to_a_slide_button))

        val slide = sent(0x13) { click(R.id.b_to_a_slide_button) }
        // Byte 30 of the slide frame is expected to be 1 here, where the A-to-B button's frame has
        // 0.
        assertEquals(1, slide[30].toInt())
        assertTrue(reported(SimulatedSlider.SLIDING))
        assertEquals(R.drawable.b_to_a_sliding, imageOf(R.id.b_to_a_slide_button))

        sent(0x14) { click(R.id.b_to_a_slide_button) }
        assertTrue(reported(SimulatedSlider.IDLE))
    }
}
