/*
 * Walks the stop motion setup screen and checks that its inputs reach the start command. Opening
 * the screen, going back and opening it again sends 0x14 on the second entry. Fifty photos at 10
 * fps must show 5.0 seconds and save FPS as 10. Moving the first warper slider must change the
 * second time label, reset must restore it, and the info button must show the info text. Start
 * sends a 0x31 frame and opens the running stop motion screen.
 */
package com.lornetec.slideronepro

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.SeekBar
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.fragments.StopMotionFragment
import com.lornetec.slideronepro.fragments.StopMotionSetupFragment
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StopMotionSetupTest : AppDriver() {

    @Test
    fun photoCountFpsDirectionAndWarperGoIntoTheStart() {
        connect()
        click(R.id.stop_motion_button)
        assertTrue(until { screen() is StopMotionSetupFragment })
        click(R.id.stop_motion_setup_back_button)
        assertTrue(until { screen() is MainFragment })
        sent(0x14) { click(R.id.stop_motion_button) }
        assertTrue(until { screen() is StopMotionSetupFragment })

        type(R.id.stop_motion_setup_photo_count_edit, "50")
        type(R.id.stop_motion_setup_fps_edit, "10")
        // The duration is 50 photos / 10 fps = 5.0 seconds of video.
        assertEquals("5.0 sec at ", text(R.id.stop_motion_setup_duration_seconds_text))
        assertEquals(10, activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 25))
        view<SwitchCompat>(R.id.stop_motion_setup_slide_direction_switch).isChecked = true

        click(R.id.stop_motion_setup_activate_warper_button)
        val middle = text(R.id.stop_motion_warper_time_text2)
        view<SeekBar>(R.id.stop_motion_warper_slider1).progress = 100
        assertNotEquals(middle, text(R.id.stop_motion_warper_time_text2))
        click(R.id.stop_motion_warper_reset_sliders_text)
        assertEquals(middle, text(R.id.stop_motion_warper_time_text2))
        click(R.id.stop_motion_setup_warper_info_button)
        assertEquals(View.VISIBLE, view<View>(R.id.stop_motion_warper_info_text).visibility)

        // The 0x31 frame is read little-endian: the photo count is an int at offset 2 and fps a
        // float at 14. The flag bytes at 26 and 35 must both be 1 once the direction switch is on
        // and the warper is active.
        val start = ByteBuffer.wrap(sent(0x31) { click(R.id.stop_motion_setup_start_button) }).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(50, start.getInt(2))
        assertEquals(10f, start.getFloat(14))
        assertEquals(1, start.get(18 + 8).toInt())
        assertEquals(1, start.get(18 + 17).toInt())
        assertTrue(until { screen() is StopMotionFragment })
    }
}
