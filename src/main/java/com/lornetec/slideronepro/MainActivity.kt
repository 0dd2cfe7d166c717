/*
 * Hosts the slider-control screen and drives it from Bluetooth notifications. On focus, on resume
 * and every 5 seconds it tries to connect through SliderBluetoothManager. When a connection
 * reports in with an all-null notification, it queues the status, version and configuration
 * commands. Each later notification carries a status, timelapse, stop-motion or version result: it
 * is stored in SliderStateManager, it adjusts which periodic update commands run, and it may
 * switch fragments. updateFragments then picks the fragment from the stored state and refreshes
 * the status text and battery icon. The appInBackground flag, set from window focus and onPause,
 * gates every reconnect attempt.
 */
package com.lornetec.slideronepro

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.bluetooth.SliderCommandType
import com.lornetec.slideronepro.fragments.SliderFragmentManager
import com.lornetec.slideronepro.fragments.SliderFragmentType
import com.lornetec.slideronepro.lib.SliderBleResponse
import com.lornetec.slideronepro.lib.SliderState
import com.lornetec.slideronepro.lib.SliderStatus
import com.lornetec.slideronepro.lib.SliderVersionData
import com.lornetec.slideronepro.lib.StopmotionStatus
import com.lornetec.slideronepro.lib.TimelapseStatus
import com.lornetec.slideronepro.listeners.OnConnectionStateChangedListener
import com.lornetec.slideronepro.listeners.OnFragmentInteractionListener
import com.lornetec.slideronepro.listeners.OnNotificationReceivedListener
import com.polidea.rxandroidble.RxBleConnection
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import io.fabric.sdk.android.Fabric

/**
 * Implements all three listener interfaces itself, so it is passed as both the notification and
 * the connection callback to startConnection, and fragments report user actions back through
 * onFragmentInteraction.
 */
class MainActivity : RxAppCompatActivity(), OnNotificationReceivedListener, OnConnectionStateChangedListener, OnFragmentInteractionListener {

    /**
     * Built in init from supportFragmentManager; every fragment switch, refresh and back-stack
     * query in this class goes through it.
     */
    private val sliderFragmentManager: SliderFragmentManager
    /**
     * Used only by the repeating reconnect check, and both onPause and startCheckConnection clear
     * all of its callbacks.
     */
    private val mHandler = Handler()
    /**
     * Set once the overload dialog has been shown and cleared by any status whose state is not
     * idle, so the dialog appears at most once per idle period.
     */
    private var overloadNotified = false
    /**
     * Starts true and becomes false only when the window gains focus. Losing focus or pausing sets
     * it back, and both the disconnect callback and the polling loop skip connecting while it is
     * true.
     */
    private var appInBackground = true
    /**
     * Together with sliderFWMinor this is the minimum firmware version: with these values,
     * anything below 0.15 counts as outdated in sliderNeedsFirmware.
     */
    private val sliderFWMajor = 0
    private val sliderFWMinor = 15

    init {
        sliderFragmentManager = SliderFragmentManager(supportFragmentManager)
    }

    /**
     * Gaining focus marks the activity as foreground, attempts a connection only when the
     * orientation value equals 1, and reapplies goFullScreen. Losing focus only marks it as
     * background.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        this.appInBackground = !hasFocus
        if (hasFocus) {
            val orientation = this.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.startConnection()
            }

            this.goFullScreen()
        }
    }

    /**
     * Fabric with Crashlytics is set up before the layout is inflated. updateStatusText and
     * updateBatteryIndicator look up status_text and battery_indicator in this layout and skip
     * silently if either is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, *arrayOf(Crashlytics()))
        this.setContentView(R.layout.activity_main)
    }

    /**
     * Reverses onResume: it clears the window flag added there, stops the polling loop, then asks
     * SliderBluetoothManager to disconnect.
     */
    protected override fun onPause() {
        super.onPause()
        SliderONEPROApplication.activityPaused()
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Set before disconnect() so that a DISCONNECTED callback arriving in onConnectionChanged
        // does not start a new connection.
        this.appInBackground = true
        this.mHandler.removeCallbacksAndMessages(null)
        SliderBluetoothManager.disconnect()
    }

    /**
     * Starts the polling loop and installs a listener that calls goFullScreen again 1200 ms after
     * the system UI visibility loses SYSTEM_UI_FLAG_FULLSCREEN. If the flag returns first, the
     * pending call is cancelled.
     */
    protected override fun onResume() {
        super.onResume()
        SliderONEPROApplication.activityResumed()
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        this.goFullScreen()
        this.startCheckConnection()
        // A separate handler, so cancelling the delayed goFullScreen never removes the reconnect
        // polling on mHandler, and the reverse.
        val handler = Handler()
        this.window.decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
                if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            this@MainActivity.goFullScreen()
                        }
                    }, 1200)
                } else {
                    handler.removeCallbacksAndMessages(null)
                }
            }
        })
    }

    /**
     * Connects only when permissions are granted and location is enabled; otherwise nothing
     * happens and the next poll retries.
     */
    private fun startConnection() {
        // Stays false when the permission or location check fails, so the search fragment is shown
        // only after a start attempt returns true, with false as the second argument, unlike the
        // user-driven switches.
        var connectionStarted = false
        if (SliderBluetoothManager.CheckPermissions(this) && SliderBluetoothManager.isLocationEnabled(this)) {
            connectionStarted = SliderBluetoothManager.startConnection(this, this, this)
        }

        if (connectionStarted) {
            this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_SEARCH, false)
        }

    }

    /**
     * Handles three cases. All arguments null marks a fresh connection. A non-null commandType
     * signals a timeout or a finished firmware update. A response with a result carries parsed
     * slider data. Every case except the fresh connection ends in updateFragments.
     */
    override fun onNotificationReceived(commandType: SliderCommandType?, response: SliderBleResponse?, result: Any?) {
        if (response == null && result == null && commandType == null) {
            // On a fresh connection, queues two status requests, then version info and the BUZZER
            // setting from SETTINGS (default true), and starts sending with processQueue. The last
            // two addCommand calls pass false explicitly.
            SliderBluetoothManager.addCommand(SliderCommand.updateStatus())
            SliderBluetoothManager.addCommand(SliderCommand.updateStatus())
            SliderBluetoothManager.addCommand(SliderCommand.getVersionInfo(), false)
            val sp: SharedPreferences = this.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            SliderBluetoothManager.addCommand(SliderCommand.setConfiguration(sp.getBoolean("BUZZER", true)), false)
            SliderBluetoothManager.processQueue()
        } else {
            if (commandType != null) {
                // On a timeout, a slider whose stored firmware is current is disconnected, and
                // onConnectionChanged reconnects if a DISCONNECTED callback follows while in the
                // foreground. With no stored version, or an outdated one, the firmware fragment is
                // shown instead.
                if (commandType == SliderCommandType.TIMEOUT) {
                    val version = SliderStateManager.sliderVersionInfo
                    if (version != null && !this.sliderNeedsFirmware(version)) {
                        SliderBluetoothManager.disconnect()
                    } else {
                        this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_FIRMWARE, false)
                    }
                } else if (commandType == SliderCommandType.FIRMWARE_FINISH) {
                    // The dialog's OK button ends the activity with finish() after dismissing it.
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle("Firmware Update Finished!")
                    builder.setMessage("1-Restart your SliderONE PRO (detach and reattach the battery)\n2-Restart the SliderONE PRO App")
                    builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            this@MainActivity.finish()
                        }
                    })
                    builder.create().show()
                }
            }

            if (result != null && response != null) {
                // A general status adds or removes the periodic timelapse and stop-motion update
                // commands according to the state, so each extra status is polled only while its
                // mode is active.
                if (response == SliderBleResponse.SliderBleResponse_GeneralStatus) {
                    val sliderStatus = result as SliderStatus
                    if (sliderStatus.state != SliderState.SliderState_Timelapsing && sliderStatus.state != SliderState.SliderState_TimelapseWaiting) {
                        SliderBluetoothManager.removeUpdateCommand(SliderCommand.updateTimelapseStatus())
                    } else {
                        SliderBluetoothManager.addUpdateCommand(SliderCommand.updateTimelapseStatus())
                    }

                    if (sliderStatus.state != SliderState.SliderState_StopmotionRunning && sliderStatus.state != SliderState.SliderState_StopmotionPositioning) {
                        SliderBluetoothManager.removeUpdateCommand(SliderCommand.updateStopMotionStatus())
                    } else {
                        SliderBluetoothManager.addUpdateCommand(SliderCommand.updateStopMotionStatus())
                    }

                    // The overload check compares the new status with the previous one still held
                    // in SliderStateManager. The dialog appears only when the slider goes from
                    // sliding or positioning to idle with motorOverloadFlag equal to 1.
                    if (sliderStatus.state == SliderState.SliderState_Idle) {
                        if (!this.overloadNotified) {
                            if (SliderStateManager.sliderStatus != null) {
                                if (SliderStateManager.sliderStatus?.state == SliderState.SliderState_Sliding || SliderStateManager.sliderStatus?.state == SliderState.SliderState_Positioning) {
                                    if (sliderStatus.motorOverloadFlag.toInt() == 1) {
                                        this.overloadNotified = true
                                        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                                        builder.setTitle("SliderONE PRO failed to move")
                                        builder.setMessage(this.getString(R.string.motor_overload_message))
                                        builder.setPositiveButton("OK", null)
                                        builder.create().show()
                                    }
                                }
                            }
                        }
                    } else {
                        this.overloadNotified = false
                    }


                    // Stored only after the overload check, which must read the previous value.
                    SliderStateManager.sliderStatus = sliderStatus
                } else if (response == SliderBleResponse.SliderBleResponse_TimelapseStatus) {
                    SliderStateManager.timelapseStatus = result as TimelapseStatus
                } else if (response == SliderBleResponse.SliderBleResponse_StopmotionStatus) {
                    SliderStateManager.stopMotionStatus = result as StopmotionStatus
                } else if (response == SliderBleResponse.SliderBleResponse_Version) {
                    val versionData = result as SliderVersionData
                    SliderStateManager.sliderVersionInfo = versionData
                    Log.d("FIRMWARE VERSION", String.format("%d.%d", versionData.firmwareVersionMajor, versionData.firmwareVersionMinor))
                    if (this.sliderNeedsFirmware(versionData)) {
                        this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_FIRMWARE, false)
                    }
                }
            }

            this.updateFragments()
        }
    }

    /**
     * Compares the major versions first and the minors only when the majors are equal. With
     * minimum 0.15, version 0.14 needs firmware, while 0.15, 0.16 and 1.0 do not.
     */
    private fun sliderNeedsFirmware(versionData: SliderVersionData): Boolean {
        return versionData.firmwareVersionMajor < this.sliderFWMajor.toShort() || versionData.firmwareVersionMajor == this.sliderFWMajor.toShort() && versionData.firmwareVersionMinor < this.sliderFWMinor.toShort()
    }

    /**
     * While the firmware fragment is showing, it is only refreshed and never replaced. Otherwise a
     * running timelapse or stop motion forces its status fragment, and other states show the main
     * screen only when the back stack is empty, so pushed screens stay open. Before any status is
     * stored, only the current fragment is refreshed.
     */
    private fun updateFragments() {
        if (this.sliderFragmentManager.getCurrentFragmentType() == SliderFragmentType.SLIDER_FRAGMENT_TYPE_FIRMWARE) {
            this.sliderFragmentManager.refreshCurrentFragment()
        } else {
            val sliderStatus = SliderStateManager.sliderStatus
            if (sliderStatus != null) {
                val state = sliderStatus.state
                if (state == SliderState.SliderState_TimelapseWaiting || state == SliderState.SliderState_Timelapsing) {
                    this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_STATUS, false)
                } else if (state == SliderState.SliderState_StopmotionRunning || state == SliderState.SliderState_StopmotionPositioning) {
                    this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION, false)
                } else {
                    if (this.sliderFragmentManager.isBackStackEmpty()) {
                        this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN, false)
                    }

                }

                this.updateStatusText(sliderStatus)
                this.updateBatteryIndicator(sliderStatus)
            }

            this.sliderFragmentManager.refreshCurrentFragment()
        }

    }

    /**
     * Builds "STATUS: " plus a state label; both positioning states share one label, as do both
     * timelapse states. A state not listed leaves just "STATUS: ".
     */
    private fun updateStatusText(sliderStatus: SliderStatus) {
        var statusText: String = "STATUS: "
        val state = sliderStatus.state
        if (state == SliderState.SliderState_Idle) {
            statusText += "Idle"
        } else if (state == SliderState.SliderState_StopmotionPositioning) {
            statusText += "Positioning"
        } else if (state == SliderState.SliderState_StopmotionRunning) {
            statusText += "Stop Motion"
        } else if (state == SliderState.SliderState_Timelapsing || state == SliderState.SliderState_TimelapseWaiting) {
            statusText += "Timelapsing"
        } else if (state == SliderState.SliderState_Calibrating) {
            statusText += "Calibrating"
        } else if (state == SliderState.SliderState_RemoteSlide) {
            statusText += "Manual Slide"
        } else if (state == SliderState.SliderState_Sliding) {
            statusText += "Sliding"
        } else if (state == SliderState.SliderState_Positioning) {
            statusText += "Positioning"
        }

        val statusTextView = this.findViewById<TextView?>(R.id.status_text)
        if (statusTextView != null) {
            statusTextView.text = statusText
        }

    }

    /**
     * Maps batteryLevel in 0.2-wide bands to five images: below 0.2 is empty, 0.8 and above is
     * full. For example, 0.55 falls in [0.4, 0.6) and picks battery_2. A level exactly equal to
     * 0.05f leaves the current image unchanged.
     */
    private fun updateBatteryIndicator(sliderStatus: SliderStatus) {
        val batteryPercent = sliderStatus.batteryLevel
        if (batteryPercent != 0.05f) {
            if (batteryPercent < 0.2) {
                val imageView = this.findViewById<ImageView?>(R.id.battery_indicator)
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.battery_empty)
                }
            } else if (batteryPercent >= 0.2 && batteryPercent < 0.4) {
                val imageView = this.findViewById<ImageView?>(R.id.battery_indicator)
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.battery_1)
                }
            } else if (batteryPercent >= 0.4 && batteryPercent < 0.6) {
                val imageView = this.findViewById<ImageView?>(R.id.battery_indicator)
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.battery_2)
                }
            } else if (batteryPercent >= 0.6 && batteryPercent < 0.8) {
                val imageView = this.findViewById<ImageView?>(R.id.battery_indicator)
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.battery_3)
                }
            } else {
                val imageView = this.findViewById<ImageView?>(R.id.battery_indicator)
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.battery_full)
                }
            }
        }

    }

    /**
     * The reconnect is posted with runOnUiThread so that startConnection and its fragment switch
     * run on the main thread. It is skipped while in the background, so the disconnect in onPause
     * does not bounce back.
     */
    override fun onConnectionChanged(connectionState: RxBleConnection.RxBleConnectionState) {
        if (connectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED && !this.appInBackground) {
            this.runOnUiThread(object : Runnable {
                override fun run() {
                    this@MainActivity.startConnection()
                }
            })
        }

    }

    /**
     * Clears earlier callbacks first, so repeated onResume calls never leave two loops running.
     * The runnable first fires after 10 ms and then reschedules itself every 5000 ms until onPause
     * clears mHandler.
     */
    private fun startCheckConnection() {
        this.mHandler.removeCallbacksAndMessages(null)
        val runnable = object : Runnable {
            override fun run() {
                // Any exception from the connect attempt is swallowed, so the reschedule below
                // always runs and the loop survives.
                try {
                    if (!this@MainActivity.appInBackground) {
                        this@MainActivity.startConnection()
                    }
                } catch (e: Exception) {
                }

                this@MainActivity.mHandler.postDelayed(this, 5000)
            }
        }
        this.mHandler.postDelayed(runnable, 10)
    }

    /**
     * The ratio is height over width. A 1080x1920 portrait screen gives exactly 1.7777778, which
     * is not greater, so the navigation bar is hidden too; 1080x2160 gives 2.0 and hides only the
     * status bar. Landscape ratios fall below 1 and also hide the navigation bar.
     */
    fun goFullScreen() {
        val metrics = this.resources.displayMetrics
        val ratio: Float = metrics.heightPixels.toFloat() / metrics.widthPixels
        val fullScreenFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        // Taller than 16:9 keeps the navigation bar visible
        val flags: Int = if (ratio > 1.7777778f) fullScreenFlags else fullScreenFlags or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        val decorView = this.window.decorView
        decorView.systemUiVisibility = flags
    }

    /**
     * Settings, timelapse setup and stop-motion setup are pushed with true. GO_TO_MAIN clears the
     * back stack, which is the condition updateFragments checks before showing the main screen.
     * STOP only queues the command, and the state change arrives later as a status notification.
     */
    override fun onFragmentInteraction(command: SliderFragmentCommand) {
        when (command) {
            SliderFragmentCommand.OPEN_SETTINGS -> {
                this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_SETTINGS, true)
            }
            SliderFragmentCommand.GO_TO_MAIN -> {
                this.sliderFragmentManager.clearBackStack()
            }
            SliderFragmentCommand.CONVERT_TO_TIMELAPSE -> {
                this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_START, true)
            }
            SliderFragmentCommand.CONVERT_TO_STOP_MOTION -> {
                this.sliderFragmentManager.setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION_SETUP, true)
            }
            SliderFragmentCommand.STOP -> {
                SliderBluetoothManager.addCommand(SliderCommand.stop(), true)
            }
        }

    }

    /**
     * The activity's own back handling runs only when the fragment manager's onBackPressed returns
     * true.
     */
    override fun onBackPressed() {
        if (this.sliderFragmentManager.onBackPressed()) {
            super.onBackPressed()
        }

    }

    companion object {

        /**
         * Loads native-lib once, when the class is first initialised, before any instance is
         * created.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }
}
