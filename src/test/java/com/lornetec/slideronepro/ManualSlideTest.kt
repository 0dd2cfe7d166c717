/*
 * Drives the manual slide pad against the simulated slider and checks both what the pad draws and
 * what it sends. pixelAt renders the pad into an offscreen bitmap, so a point can be compared
 * before, during and after a touch. speedAndY reads the two floats of a 0x12 frame. Holding the
 * pad must produce repeated 0x12 frames with a positive speed, make the slider report remote slide
 * and move it forward. Releasing must send a zero-speed frame, stop further frames and restore the
 * pixel, and dragging past the right edge must clamp the speed to 1.
 */
package com.lornetec.slideronepro

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import com.lornetec.slideronepro.sim.SimulatedSlider
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes pad.draw really paint the bitmap; without it, pixelAt could not tell
 * a touched pad from an untouched one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManualSlideTest : AppDriver() {

    /**
     * Speed is at byte offset 2 and y at offset 6, both little-endian, so a frame needs at least
     * 10 bytes.
     */
    private fun speedAndY(frame: ByteArray) = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).let { it.getFloat(2) to it.getFloat(6) }

    private fun pixelAt(x: Float, y: Float): Int {
        val pad = view<View>(R.id.manual_slide_view)
        val bitmap = Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888)
        pad.draw(Canvas(bitmap))
        return bitmap.getPixel(x.toInt(), y.toInt())
    }

    @Test
    fun holdingThePadSendsSpeedAndReflexUntilReleased() {
        connect()
        val pad = view<View>(R.id.manual_slide_view)
        val (midX, midY) = pad.width / 2f to pad.height / 2f
        val untouched = pixelAt(midX + pad.width / 4f, midY)
        touch(R.id.manual_slide_view, MotionEvent.ACTION_DOWN, midX, midY)
        // The drag ends half way from the centre to the right edge, and that same point is sampled
        // before and after.
        touch(R.id.manual_slide_view, MotionEvent.ACTION_MOVE, midX + pad.width / 4f, midY)
        assertNotEquals(untouched, pixelAt(midX + pad.width / 4f, midY))

        val before = frames(0x12).size
        val start = slider.position
        wait(1000)
        val held = frames(0x12).drop(before)
        // One second of holding must yield at least three 0x12 frames.
        assertTrue(held.size >= 3)
        val (speed, y) = speedAndY(held.last())
        assertTrue(speed > 0.4f && speed <= 1f)
        assertTrue(y in 0f..1f)
        assertTrue(reported(SimulatedSlider.REMOTE_SLIDE))
        assertTrue(slider.position > start)

        touch(R.id.manual_slide_view, MotionEvent.ACTION_UP, midX + pad.width / 4f, midY)
        assertTrue(reported(SimulatedSlider.IDLE))
        assertEquals(0f, speedAndY(frames(0x12).last()).first)
        val released = frames(0x12).size
        wait(1000)
        // After release, no further 0x12 frames may arrive during the next second.
        assertEquals(released, frames(0x12).size)
        assertEquals(untouched, pixelAt(midX + pad.width / 4f, midY))

        // Dragging past the right edge gives full speed to the right.
        touch(R.id.manual_slide_view, MotionEvent.ACTION_DOWN, midX, midY)
        touch(R.id.manual_slide_view, MotionEvent.ACTION_MOVE, pad.width + 20f, midY)
        wait(300)
        assertEquals(1f, speedAndY(frames(0x12).last()).first)
        touch(R.id.manual_slide_view, MotionEvent.ACTION_UP, pad.width + 20f, midY)
    }
}
