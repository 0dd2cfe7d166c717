/*
 * Checks that Set A and Set B take the position the slider reports and that the position bar is
 * drawn from them. At 0.33, only 0.03 past A at 0.3, the B button is disabled and the end stays at
 * 1, while at 0.7 B is accepted.
 */
package com.lornetec.slideronepro

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.support.constraint.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SetABTest : AppDriver() {

    @Test
    fun aAndBTakeTheReportedPositionAtLeastMinDistanceApart() {
        connect()
        carriageAt(0.3f)
        click(R.id.set_a_button)
        assertEquals(0.3f, SliderStateManager.startPosition, 1e-6f)

        carriageAt(0.33f)
        assertFalse(view<ImageView>(R.id.set_b_button).isEnabled)
        assertEquals(1f, SliderStateManager.endPosition, 1e-6f)

        carriageAt(0.7f)
        click(R.id.set_b_button)
        assertEquals(0.7f, SliderStateManager.endPosition, 1e-6f)

        wait(500)
        // The track is the bar layout minus both end labels. With A at 0.3 and B at 0.7, the bar
        // starts 0.3 of the track in and spans 0.7 − 0.3 = 0.4 of it, each to within a pixel.
        val track = view<ConstraintLayout>(R.id.position_bar_bar_layout).width -
                view<View>(R.id.position_bar_text_a).width - view<View>(R.id.position_bar_text_b).width
        val bar = view<ImageView>(R.id.position_bar_progress).layoutParams as LinearLayout.LayoutParams
        assertEquals(0.3f * track, bar.leftMargin.toFloat(), 1f)
        assertEquals(0.4f * track, bar.width.toFloat(), 1f)
    }
}
