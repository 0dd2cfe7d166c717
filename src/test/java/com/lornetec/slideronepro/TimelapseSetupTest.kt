/*
 * Checks that the timelapse start screen keeps photo count, interval, fps and duration consistent,
 * saves fps, and sends the values in the 0x21 start frame. The screen is opened, left with back,
 * and opened again; the second entry sends 0x14. A start delay picked on the minute picker and the
 * final values are read back from the frame.
 */
package com.lornetec.slideronepro

import android.content.Context
import com.aigestudio.wheelpicker.WheelPicker
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.fragments.TimelapseStartFragment
import com.lornetec.slideronepro.fragments.TimelapseStatusFragment
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TimelapseSetupTest : AppDriver() {

    @Test
    fun photoCountIntervalAndDurationDeriveEachOtherAndStartSendsThem() {
        connect()
        click(R.id.timelapse_button)
        assertTrue(until { screen() is TimelapseStartFragment })
        click(R.id.timelapse_back_button)
        assertTrue(until { screen() is MainFragment })
        sent(0x14) { click(R.id.timelapse_button) }
        assertTrue(until { screen() is TimelapseStartFragment })

        // The 3.0 interval matches 3600 s / 1200 photos, and 1200 photos / 25 fps give 48.0 s of
        // video. At 30 fps the same photos give 40.0 s.
        type(R.id.timelapse_start_photo_count_edit, "1200")
        assertEquals("3.0", text(R.id.timelapse_start_interval_edit))
        assertEquals("48.0 sec at", text(R.id.timelapse_start_duration_seconds_text))
        type(R.id.timelapse_start_fps_edit, "30")
        assertEquals("40.0 sec at", text(R.id.timelapse_start_duration_seconds_text))
        assertEquals(30, activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 25))
        // An interval of 4 s over 3600 s gives 900 photos.
        type(R.id.timelapse_start_interval_edit, "4")
        assertEquals("900", text(R.id.timelapse_start_photo_count_edit))

        // One more hour gives 7200 / 4 = 1800 photos.
        drag(R.id.timelapse_duration_hour_picker, 1)
        assertEquals("1800", text(R.id.timelapse_start_photo_count_edit))
        // Going down two hours would reach zero, which is refused with a toast. The picker ends at
        // position 1, and the frame below carries 3600 s and 900 photos.
        drag(R.id.timelapse_duration_hour_picker, -2)
        assertEquals("Duration should be greater than 0", ShadowToast.getTextOfLatestToast())
        assertEquals(1, view<WheelPicker>(R.id.timelapse_duration_hour_picker).currentItemPosition)
        drag(R.id.timelapse_start_in_minute_picker, 5)

        // The frame is read little-endian: the 300 s start delay from five picker steps at offset
        // 6, the duration at 10, the photo count at 14, and the interval as a float at 26.
        val start = ByteBuffer.wrap(sent(0x21) { click(R.id.timelapse_start_button) }).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(300, start.getInt(6))
        assertEquals(3600, start.getInt(10))
        assertEquals(900, start.getInt(14))
        assertEquals(4f, start.getFloat(26))
        assertTrue(until { screen() is TimelapseStatusFragment })
    }
}
