/*
 * Checks the easing bar and idle fields on the main screen. Taps at the bar's edges set the in and
 * out ramps, and one thumb cannot pass the other. Typing into the idle fields sets the idle times,
 * and the duration text follows each change.
 */
package com.lornetec.slideronepro

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class EasingAndIdleTest : AppDriver() {

    @Test
    fun thumbsSetEasingAndIdleFieldsSetIdleTimes() {
        connect()
        val bar = view<View>(R.id.easing_seekbar)
        val (y, right) = bar.height / 2f to bar.width.toFloat()
        touch(R.id.easing_seekbar, MotionEvent.ACTION_DOWN, 0f, y)
        touch(R.id.easing_seekbar, MotionEvent.ACTION_UP, 0f, y)
        assertEquals(0.1f, SliderStateManager.accelerationIn, 1e-6f)
        touch(R.id.easing_seekbar, MotionEvent.ACTION_DOWN, right, y)
        touch(R.id.easing_seekbar, MotionEvent.ACTION_UP, right, y)
        assertEquals(0.1f, SliderStateManager.accelerationOut, 1e-6f)
        assertEquals(slideDurationText(), text(R.id.duration_value_text))

        // The left thumb stops at the right one.
        touch(R.id.easing_seekbar, MotionEvent.ACTION_DOWN, 0f, y)
        // Dragged to the right edge, the left thumb halts against the right one, which sits 0.1
        // from the end. So accelerationIn reaches 0.9 and the two ramps add up to 1.
        touch(R.id.easing_seekbar, MotionEvent.ACTION_MOVE, right, y)
        touch(R.id.easing_seekbar, MotionEvent.ACTION_UP, right, y)
        assertEquals(0.9f, SliderStateManager.accelerationIn, 1e-6f)

        // type ends with the done action, which ExtendedEditText turns into a focus loss that
        // commits the value.
        type(R.id.left_idle_edit, "3")
        type(R.id.right_idle_edit, "5")
        assertEquals(3f, SliderStateManager.idleStart)
        assertEquals(5f, SliderStateManager.idleEnd)
        assertEquals(slideDurationText(), text(R.id.duration_value_text))
    }
}
