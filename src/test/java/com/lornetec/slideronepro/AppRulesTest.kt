/*
 * Feeds MainActivity's notification handler directly with library structs, as
 * SliderBluetoothManager does, and checks the rules it keeps. These cover the battery image bands,
 * when a version report opens the firmware screen, when a motor overload warning appears, how the
 * screen stack handles back and a paused activity, and how the Bluetooth queue merges commands.
 * Each test gets a freshly set-up activity from the field initializers. SliderStateManager and
 * SliderBluetoothManager are process-wide, so the tests reset their state or measure relative to
 * it instead of assuming it.
 */
package com.lornetec.slideronepro

import android.os.Looper
import android.widget.ImageView
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.bluetooth.SliderCommandType
import com.lornetec.slideronepro.fragments.FirmwareFragment
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.fragments.SliderFragmentManager
import com.lornetec.slideronepro.fragments.SliderFragmentType
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.lib.SliderBleResponse
import com.lornetec.slideronepro.lib.SliderState
import com.lornetec.slideronepro.lib.SliderStatus
import com.lornetec.slideronepro.lib.SliderVersionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MainActivity's rules for what the slider reports, fed as SliderBluetoothManager feeds them. */
@RunWith(RobolectricTestRunner::class)
class AppRulesTest {
    /**
     * This is built once per test, because JUnit creates a new instance for each test method.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * Sends one general status as the Bluetooth manager would, then runs the main looper until it
     * is idle. This makes sure any work the activity posts to the UI thread has run before the
     * caller asserts. Position and last action are fixed; only state, battery and overload vary.
     */
    private fun report(state: SliderState, battery: Float = 0.9f, overload: Int = 0) {
        val status = SliderStatus()
        status.state = state
        status.batteryLevel = battery
        status.position = 0.5f
        status.lastSliderAction = SliderAction.SliderAction_A_to_B
        status.motorOverloadFlag = overload.toShort()
        activity.onNotificationReceived(null, SliderBleResponse.SliderBleResponse_GeneralStatus, status)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun version(major: Int, minor: Int) = SliderVersionData().apply {
        firmwareVersionMajor = major.toShort()
        firmwareVersionMinor = minor.toShort()
    }

    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun dialogs() = ShadowDialog.getShownDialogs().size

    @Test
    fun batteryImageFollowsTwentyPercentBands() {
        // Each pair is a reported level and the image expected for it. 0.2 and 0.39 both show
        // battery_1, while 0.4, 0.79 and 0.8 sit at the edges of the next bands.
        val bands = listOf(0.1f to R.drawable.battery_empty, 0.2f to R.drawable.battery_1, 0.39f to R.drawable.battery_1,
                0.4f to R.drawable.battery_2, 0.79f to R.drawable.battery_3, 0.8f to R.drawable.battery_full)
        for ((level, image) in bands) {
            report(SliderState.SliderState_Idle, level)
            assertEquals(image, shadowOf(activity.findViewById<ImageView>(R.id.battery_indicator).drawable).createdFromResId)
        }
        // A level below the first pair, 0.05, is expected to show the full image.
        report(SliderState.SliderState_Idle, 0.05f)
        assertEquals(R.drawable.battery_full, shadowOf(activity.findViewById<ImageView>(R.id.battery_indicator).drawable).createdFromResId)
    }

    @Test
    fun firmwareBelowZeroFifteenOpensTheFirmwareScreenButATimeoutWithCurrentFirmwareDoesNot() {
        report(SliderState.SliderState_Idle)
        // Version 0.15 and anything above it keep the main screen.
        for (current in listOf(version(0, 15), version(1, 0))) {
            activity.onNotificationReceived(null, SliderBleResponse.SliderBleResponse_Version, current)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen() is MainFragment)
        }
        // A timeout notification carries neither a response type nor data, and with current
        // firmware it must not open the firmware screen.
        activity.onNotificationReceived(SliderCommandType.TIMEOUT, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen() is MainFragment)

        activity.onNotificationReceived(null, SliderBleResponse.SliderBleResponse_Version, version(0, 14))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen() is FirmwareFragment)
        // Once the app is on the firmware screen, a later idle report does not take it back to the
        // main screen.
        report(SliderState.SliderState_Idle)
        assertTrue(screen() is FirmwareFragment)
    }

    @Test
    fun overloadWarnsWhenAMoveEndsInItOncePerIdlePeriod() {
        // Clears the shared status so that the first idle report is not treated as the end of a
        // move.
        SliderStateManager.sliderStatus = null
        report(SliderState.SliderState_Idle, overload = 1)
        assertEquals(0, dialogs())
        report(SliderState.SliderState_Positioning)
        report(SliderState.SliderState_Idle, overload = 1)
        assertEquals(1, dialogs())
        // A second overload report in the same idle period adds no dialog, and a move that ends
        // without overload adds none either.
        report(SliderState.SliderState_Idle, overload = 1)
        report(SliderState.SliderState_Sliding)
        report(SliderState.SliderState_Idle)
        assertEquals(1, dialogs())
        report(SliderState.SliderState_Sliding)
        report(SliderState.SliderState_Idle, overload = 1)
        assertEquals(2, dialogs())
    }

    @Test
    fun screenStackPushesAndPopsButKeepsStatusScreensAndIgnoresAHiddenActivity() {
        val screens = SliderFragmentManager(activity.supportFragmentManager)
        // The main screen is set without a back-stack entry. Pushing settings twice still leaves
        // one entry, so a single back press returns to main.
        screens.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN, false)
        assertTrue(screens.isBackStackEmpty())
        screens.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_SETTINGS, true)
        screens.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_SETTINGS, true)
        assertFalse(screens.isBackStackEmpty())
        assertTrue(screens.onBackPressed())
        assertEquals(SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN, screens.getCurrentFragmentType())
        assertTrue(screens.isBackStackEmpty())

        for (status in listOf(SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_STATUS, SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION)) {
            screens.setCurrentFragmentType(status, false)
            assertFalse(screens.onBackPressed())
        }
        // While the activity is paused, a screen switch is ignored and the stop-motion screen
        // stays current.
        controller.pause()
        screens.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN, false)
        assertEquals(SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION, screens.getCurrentFragmentType())
    }

    @Test
    fun queuedCommandsOfOneTypeAreReplacedOnlyWhenAsked() {
        val before = SliderBluetoothManager.getQueueSize()
        // With the replace flag, the second manual slide update takes the place of the first. Stop
        // commands sent without the flag queue up twice.
        SliderBluetoothManager.addCommand(SliderCommand.manualSlideUpdate(0.5f, 1f), true)
        SliderBluetoothManager.addCommand(SliderCommand.manualSlideUpdate(0f, 1f), true)
        assertEquals(before + 1, SliderBluetoothManager.getQueueSize())
        SliderBluetoothManager.addCommand(SliderCommand.stop())
        SliderBluetoothManager.addCommand(SliderCommand.stop())
        assertEquals(before + 3, SliderBluetoothManager.getQueueSize())
    }
}
