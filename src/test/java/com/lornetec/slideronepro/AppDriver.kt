package com.lornetec.slideronepro

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.lib.libSliderOnePro
import com.lornetec.slideronepro.sim.PhoneHost
import com.lornetec.slideronepro.sim.SimulatedSlider
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Locale

/**
 * Drives the app from MainActivity against the simulated slider, the way a user does. The app
 * keeps its state in process-wide objects, so each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppDriver {
    lateinit var slider: SimulatedSlider
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    fun connect(firmwareMajor: Int = 0, firmwareMinor: Int = 15) {
        slider = PhoneHost.switchOnSlider(firmwareMajor, firmwareMinor)
        controller = PhoneHost.launch()
        assertTrue(until { screen() is MainFragment && status() == "STATUS: Idle" && frames(0x41).isNotEmpty() })
    }

    fun until(timeoutMs: Long = 20_000, condition: () -> Boolean) = PhoneHost.runUntil(condition, timeoutMs)

    /** Lets the app's clock run on for ms while the slider keeps answering. */
    fun wait(ms: Long) = until(ms) { false }

    fun screen() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun status() = PhoneHost.statusText(activity)

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    /** A tap, which a user can only make on a shown and enabled control. */
    fun click(id: Int) {
        val control = view<View>(id)
        assertTrue(control.isShown && control.isEnabled)
        control.performClick()
    }

    /** Waits for a status report of this state at this position. */
    fun reported(state: Int, position: Float = Float.NaN) = until(30_000) {
        val status = SliderStateManager.sliderStatus
        status != null && status.state.swigValue() == state && (position.isNaN() || Math.abs(status.position - position) < 0.005f)
    }

    /** Puts the carriage at a position, as moving it by hand would, and waits for the report. */
    fun carriageAt(position: Float) {
        slider.position = position
        assertTrue(reported(SimulatedSlider.IDLE, position))
    }

    fun imageOf(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId

    /** Types into a field and leaves it with the keyboard's done action. */
    fun type(id: Int, text: String) {
        val field = view<EditText>(id)
        field.requestFocus()
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /** The frames of one request code the slider has received. */
    fun frames(code: Int) = synchronized(slider.received) { slider.received.filter { it[0].toInt() == code } }

    /** Waits until the slider has received one more frame of this code than before. */
    fun sent(code: Int, action: () -> Unit): ByteArray {
        val before = frames(code).size
        action()
        assertTrue("frame 0x%x".format(code), until { frames(code).size > before })
        return frames(code).last()
    }

    fun now() = SystemClock.uptimeMillis()

    /** One touch event on a control, at a point in its own coordinates. */
    fun touch(id: Int, action: Int, x: Float, y: Float) {
        view<View>(id).dispatchTouchEvent(MotionEvent.obtain(now(), now(), action, x, y, 0))
    }

    /** Drags a wheel picker by a number of rows, upward for positive rows. */
    fun drag(id: Int, rows: Int) {
        val picker = view<View>(id)
        val (x, y) = picker.width / 2f to picker.height / 2f
        touch(id, MotionEvent.ACTION_DOWN, x, y)
        touch(id, MotionEvent.ACTION_MOVE, x, y - rows * picker.height / 5f)
        touch(id, MotionEvent.ACTION_UP, x, y - rows * picker.height / 5f)
    }

    /** The main screen's duration text for an A-to-B slide with the current settings, by the library. */
    fun slideDurationText(): String {
        val duration = FloatArray(1)
        val m = SliderStateManager
        libSliderOnePro.libSliderOnePro_startSlide(ShortArray(256), ShortArray(1), m.startPosition, m.endPosition,
                m.speed, m.accelerationIn, m.accelerationOut, m.idleStart, m.idleEnd, SliderAction.SliderAction_A_to_B, duration)
        assertTrue(duration[0] > 0)
        return String.format(Locale.ENGLISH, if (duration[0] >= 100) "%.0f sec" else "%.1f sec", duration[0])
    }
}
