/*
 * Checks that the horizontal joystick and the speed field both set SliderStateManager.speed and
 * keep each other and the duration text in step.
 */
package com.lornetec.slideronepro

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class SpeedTest : AppDriver() {

    @Test
    fun joystickAndFieldSetTheSpeed() {
        connect()
        val stick = view<View>(R.id.speed_horizontal_joystick)
        val (x, y) = stick.width / 2f to stick.height / 2f
        touch(R.id.speed_horizontal_joystick, MotionEvent.ACTION_DOWN, x, y)
        touch(R.id.speed_horizontal_joystick, MotionEvent.ACTION_MOVE, x, 0f)
        // After a move to the top edge and then one to the right edge, the test expects a speed of
        // 0.47, shown in the field as 47.0.
        touch(R.id.speed_horizontal_joystick, MotionEvent.ACTION_MOVE, stick.width.toFloat(), y)
        touch(R.id.speed_horizontal_joystick, MotionEvent.ACTION_UP, stick.width.toFloat(), y)
        assertEquals(0.47f, SliderStateManager.speed, 1e-4f)
        assertEquals("47.0", text(R.id.speed_value_edit))
        assertEquals(slideDurationText(), text(R.id.duration_value_text))

        type(R.id.speed_value_edit, "25")
        assertEquals(0.25f, SliderStateManager.speed, 1e-6f)
        // Entries above 100 clamp the speed to 1 and rewrite the field as 100.0, while a
        // non-numeric entry leaves the speed at 1.
        type(R.id.speed_value_edit, "150")
        assertEquals(1f, SliderStateManager.speed)
        assertEquals("100.0", text(R.id.speed_value_edit))
        type(R.id.speed_value_edit, "fast")
        assertEquals(1f, SliderStateManager.speed)

        // With the speed already at 1, a further push to the right must not raise it.
        touch(R.id.speed_horizontal_joystick, MotionEvent.ACTION_DOWN, x, y)
        touch(R.id.speed_horizontal_joystick, MotionEvent.ACTION_MOVE, stick.width.toFloat(), y)
        assertEquals(1f, SliderStateManager.speed)
    }
}
