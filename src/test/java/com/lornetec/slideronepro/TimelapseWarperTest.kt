/*
 * Checks the two warper tabs of the timelapse start screen. A photo count of 5 is refused with a
 * dialog. With 900 photos, each tab asks for confirmation through an alert. The motion warper
 * labels run from %0 through %14 to %100, follow slider 1, and return on reset. The time warper
 * shows clock-style labels. Starting asks to confirm the computed shortest interval, and
 * confirming sends the 0x21 frame.
 */
package com.lornetec.slideronepro

import android.app.AlertDialog
import android.view.View
import android.widget.SeekBar
import com.lornetec.slideronepro.fragments.TimelapseStartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class TimelapseWarperTest : AppDriver() {

    /**
     * Reads the message of the newest alert through its Robolectric shadow.
     */
    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * Presses the positive button of the newest alert, then waits briefly so the click's effects
     * are processed before the next check.
     */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        wait(10)
    }

    @Test
    fun warpersNeedConfirmationAndEightFramesAndShapeTheLabels() {
        connect()
        click(R.id.timelapse_button)
        assertTrue(until { screen() is TimelapseStartFragment })

        type(R.id.timelapse_start_photo_count_edit, "5")
        click(R.id.timelapse_start_motion_warper_tab)
        assertEquals("Total frame count should be at least 5", dialogMessage())

        type(R.id.timelapse_start_photo_count_edit, "900")
        click(R.id.timelapse_start_motion_warper_tab)
        assertTrue(dialogMessage().startsWith("By activating the Motion Warper"))
        confirm()
        assertEquals("%0", text(R.id.timewarper_time_text1))
        // %14 fits eight labels spread evenly from 0 to 100: 100 / 7 ≈ 14.
        assertEquals("%14", text(R.id.timewarper_time_text2))
        assertEquals("%100", text(R.id.timewarper_time_text8))
        view<SeekBar>(R.id.timewarper_slider1).progress = 100
        assertNotEquals("%14", text(R.id.timewarper_time_text2))
        click(R.id.timewarper_reset_sliders_text)
        assertEquals("%14", text(R.id.timewarper_time_text2))
        click(R.id.timelapse_start_warper_info_button)
        assertEquals(View.VISIBLE, view<View>(R.id.timelapse_start_info_text).visibility)
        assertEquals(activity.getString(R.string.motion_warper_info), text(R.id.timelapse_start_info_text))

        click(R.id.timelapse_start_time_warper_tab)
        assertTrue(dialogMessage().startsWith("By activating the time warper"))
        confirm()
        view<SeekBar>(R.id.timewarper_slider8).progress = 100
        // With the time warper, the second label becomes two two-digit groups separated by a
        // colon.
        assertTrue(text(R.id.timewarper_time_text2).matches(Regex("\\d\\d:\\d\\d")))
        click(R.id.timelapse_start_button)
        assertTrue(dialogMessage().startsWith("The calculated shortest interval for this timelapse is "))
        val start = sent(0x21) { confirm() }
        // Byte 47 of the start frame must be 1 after the warpers were confirmed.
        assertEquals(1, start[30 + 17].toInt())
    }
}
