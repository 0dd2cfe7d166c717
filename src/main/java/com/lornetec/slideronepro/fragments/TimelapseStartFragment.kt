/*
 * Builds the timelapse setup screen: wheel pickers for the start delay and the duration, editable
 * frame rate, photo count and interval fields, and three tabs whose eight vertical sliders edit
 * per-section warper weights. Every change goes through calculateTimelapseAndGetData, which hands
 * SliderStateManager's slide settings, the picker times and the warper arrays to libSliderOnePro
 * and returns a TimelapseData used to refill the derived field and the slider labels. The fields
 * totalShotCount, interval, fps, both warper arrays, activeModes and activeOpenTab are shared by
 * all handlers. Almost every method calls requireView(), so none may run before the view exists.
 */
package com.lornetec.slideronepro.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.aigestudio.wheelpicker.WheelPicker
import com.lornetec.slideronepro.R
import com.lornetec.slideronepro.SliderStateManager
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.components.ExtendedEditText
import com.lornetec.slideronepro.components.VerticalSeekBar
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.lib.libSliderOnePro
import com.lornetec.slideronepro.listeners.OnFragmentInteractionListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *  This fragment provides the interface for starting a timelapse
 */
class TimelapseStartFragment : SliderFragment() {

    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * PHOTO_COUNT and INTERVAL choose which of the two fields the user fixes, while the warper
     * values name tabs; several modes can sit in activeModes at once, but only one tab is shown
     * through activeOpenTab.
     */
    enum class TimelapseMode {
        INTERVAL, PHOTO_COUNT, MOTION_WARPER, TIME_WARPER
    }

    /**
     * Reports which SliderFragmentType this fragment is.
     */
    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_START

    /**
     * Only inflates the layout; view lookups and listeners are set up in onViewCreated once the
     * view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_timelapse_start, container, false)

        // The line image view has no size until the first layout pass, and drawLines sizes its
        // bitmap from that view, so the drawing waits for this callback.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Bitmap.createBitmap throws on a zero width or height, which is why this runs
                // after layout rather than in onViewCreated.
                drawLines()
                adjustWarperTimeText()
                // Removing the listener makes the drawing and label update run once; later redraws
                // come from the slider listeners.
                view.removeOnLayoutChangeListener(this)

            }
        })
        return view
    }

    /**
     * Holds the values the library writes into its output arrays; as a data class with FloatArray
     * members, equals and hashCode compare those arrays by reference, not by contents.
     */
    data class TimelapseData(val shotCount: Int,
                             val shotDuration: Float,
                             val partialVideoSeconds: FloatArray,
                             val partialPercentages: FloatArray ,
                             val intervalCalculatedSec: Float,
                             val preDelaySec: Float,
                             val postDelaySec: Float)


    /**
     * Wires the whole screen in order: pickers, default tab modes, warper sliders, saved fps,
     * initial shot count and interval, then the listeners for tabs, fields and buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize In Hour WheelPicker
        val in_hour_picker = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_hour_picker)
        /**
         * Picker values start at 0, so each picker's item position equals its value, which
         * getDurationSeconds and getStartSeconds rely on.
         */
        initializePicker(in_hour_picker, 0, 99)

        // Initialize In Minute WheelPicker
        val in_minute_picker = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_minute_picker)
        initializePicker(in_minute_picker, 0, 59)

        // Initialize Duration Hours WheelPicker
        val duration_hour_picker = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_hour_picker)
        initializePicker(duration_hour_picker, 0, 99)

        // Initialize Duration Minutes WheelPicker
        val duration_minute_picker = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_minute_picker)
        initializePicker(duration_minute_picker, 0, 59)

        /**
         * Position 1 on the hour picker gives a default duration of (1 * 60 + 0) * 60 = 3600
         * seconds, so the screen never opens with a zero duration.
         */
        requireView().findViewById<WheelPicker>(R.id.timelapse_duration_hour_picker).setSelectedItemPosition(1)


        /* TAB MODE SETTINGS */

        setTabStatus(TimelapseMode.PHOTO_COUNT, true)
        /**
         * Turning INTERVAL off here reads the photo count field, which is still unparsed at this
         * point and falls back to 0; the count is overwritten a few lines below.
         */
        setTabStatus(TimelapseMode.INTERVAL, false)
        setTabStatus(TimelapseMode.MOTION_WARPER, false)
        setTabStatus(TimelapseMode.TIME_WARPER, false)

        /**
         * Fills both warper arrays with 0.5 and binds the eight sliders and their labels before
         * any tab can show them.
         */
        initializeWarper()

        // Load saved values
        activity?.let {
            val settings = it.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            // Falls back to 25 fps when no value has been saved under this key.
            fps = settings.getInt("FPS", 25)
        }

        val fpsEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_fps_edit)
        fpsEdit?.let {
            // Set the default value to the fps editor
            it.setText(String.format(Locale.ENGLISH, "%d", fps))
        }


        // Calculate total video duration (acceleration + deceleration included)
        val totalVideoDuration = getTotalVideoDuration();

        // Set the number of shots
        totalShotCount = ((totalVideoDuration + SliderStateManager.idleStart + SliderStateManager.idleEnd) * fps).toInt()

        val photoCountEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
        photoCountEdit?.let {
            // Set the default value to the photo count editor
            it.setText("$totalShotCount")
        }


        /**
         * Runs with PHOTO_COUNT active, so interval is -1 and totalShotCount holds the slide
         * duration plus both idle times times fps; for example (10 + 1 + 1) * 25 = 300 shots.
         */
        val totalShotTimelapseData = calculateTimelapseAndGetData(false)

        /**
         * This first fill uses three decimals, while later updates write the raw Float string.
         */
        val intervalEdit = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
        intervalEdit?.let {
            // Set the default value to the interval editor
            it.setText(String.format(Locale.ENGLISH, "%.3f", totalShotTimelapseData.intervalCalculatedSec))
        }


        /* BUTTON LISTENERS */

        val resetSliders = requireView().findViewById<TextView>(R.id.timewarper_reset_sliders_text)
        /**
         * Resets only the array of the tab now open; on the interval tab the click does nothing.
         */
        resetSliders?.let {
            it.setOnClickListener {
                if (activeOpenTab == TimelapseMode.MOTION_WARPER) {
                    // Setting progress to 50 fires the slider listener, which stores 50 / 100 =
                    // 0.5 back into the same array and redraws the line.
                    motionWarperValues.fill(0.5f)
                    for ((i, v) in warperSliders.withIndex()) {
                        v?.progress = (motionWarperValues[i] * 100).toInt()
                    }
                } else if (activeOpenTab == TimelapseMode.TIME_WARPER) {
                    timeWarperValues.fill(0.5f)
                    for ((i, v) in warperSliders.withIndex()) {
                        v?.progress = (timeWarperValues[i] * 100).toInt()
                    }
                }
            }
        }


        /**
         * The first activation asks for confirmation because activating INTERVAL through
         * setTabStatus refills timeWarperValues with 0.5; once active, a click only switches back
         * to the tab.
         */
        val interval_tab = requireView().findViewById<TextView>(R.id.timelapse_start_interval_tab)
        interval_tab?.let {
            interval_tab.setOnClickListener {
                // activeModes, not the open tab, decides whether the dialog is shown.
                if (!activeModes.contains(TimelapseMode.INTERVAL)) {
                    val dialog = AlertDialog.Builder(context)
                    dialog.setMessage("By activating the static interval mode I accept to disable and reset the adjustments made in the Time-Warper mode.")
                    dialog.setPositiveButton("OK",
                            DialogInterface.OnClickListener { dialog, whichButton ->
                                showIntervalTab()
                                // Dismiss alert.
                                dialog.dismiss()
                            })
                    dialog.setNegativeButton("CANCEL", null)
                    dialog.create().show()
                }
                else if(activeOpenTab != TimelapseMode.INTERVAL) {
                    // Already active but another tab is shown, so switch without asking.
                    showIntervalTab()
                }
            }
        }


        /**
         * Before the tab can open, the computed timing must leave enough moving time; otherwise
         * only a message with the needed frame count appears.
         */
        val motion_warper_tab = requireView().findViewById<TextView>(R.id.timelapse_start_motion_warper_tab)
        motion_warper_tab?.let {
            it.setOnClickListener {

                val timelapseData = calculateTimelapseAndGetData(false)

                // Moving time is shotDuration minus both delays, and it must be at least 8 frames
                // long: at 25 fps that is 8 / 25 = 0.32 seconds. With fps 0 the bound is positive
                // infinity, so the message always shows.
                if ((timelapseData.shotDuration - timelapseData.preDelaySec - timelapseData.postDelaySec) < (8 / fps.toFloat())) {
                    // Suggested count is all three times together in frames, e.g. (10 + 1 + 1) *
                    // 25 = 300.
                    val needed_total_frame_count = (timelapseData.shotDuration + timelapseData.preDelaySec + timelapseData.postDelaySec) * fps
                    val dialog = AlertDialog.Builder(context)
                    dialog.setMessage("Total frame count should be at least "+ needed_total_frame_count.toInt())
                    dialog.setPositiveButton("OK", null)
                    dialog.create().show()
                }
                else if (!activeModes.contains(TimelapseMode.MOTION_WARPER)) {
                    // The confirmation is asked once; after OK, MOTION_WARPER stays in activeModes
                    // until setTabStatus removes it.
                    val dialog = AlertDialog.Builder(context)
                    dialog.setMessage("By activating the Motion Warper mode I accept to disable the acceleration and deceleration settings I made in the main screen.")
                    dialog.setPositiveButton("OK",
                            DialogInterface.OnClickListener { dialog, whichButton ->
                                showMotionWarperTab()
                                // Dismiss alert.
                                dialog.dismiss()
                            })
                    dialog.setNegativeButton("CANCEL", null)
                    dialog.create().show()
                } else if(activeOpenTab != TimelapseMode.MOTION_WARPER) {
                    showMotionWarperTab()
                }
            }
        }


        /**
         * Opening this tab makes PHOTO_COUNT active and INTERVAL inactive, so the interval becomes
         * a value derived by the library.
         */
        val time_warper_tab = requireView().findViewById<TextView>(R.id.timelapse_start_time_warper_tab)
        time_warper_tab?.let {
            it.setOnClickListener {
                // First activation needs confirmation; later clicks only switch back to the tab.
                if (!activeModes.contains((TimelapseMode.TIME_WARPER))) {
                    val dialog = AlertDialog.Builder(context)
                    dialog.setMessage("By activating the time warper feature I accept to switch to dynamic interval mode. In dynamic interval mode the interval changes throughout the timelapse and it will be calculated by the application. The calculated shortest interval will be presented when the start button is pressed.")
                    dialog.setPositiveButton("OK",
                            DialogInterface.OnClickListener { dialog, whichButton ->
                                showTimeWarperTab()
                                // Dismiss alert.
                                dialog.dismiss()
                            })
                    dialog.setNegativeButton("CANCEL", null)
                    dialog.create().show()
                } else if(activeOpenTab != TimelapseMode.TIME_WARPER){
                    showTimeWarperTab()
                }
            }
        }


        /* EDIT TEXTS' EVENT LISTENERS  */

        val intervalInput = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
        /**
         * Runs on every focus change, both gaining and losing, because hasFocus is not checked.
         */
        intervalInput?.let {
            it.onFocusChangeListener = (object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // Editing the interval makes it the fixed value: INTERVAL on sets
                    // totalShotCount to -1, and PHOTO_COUNT and TIME_WARPER are switched off.
                    setTabStatus(TimelapseMode.INTERVAL, true)
                    setTabStatus(TimelapseMode.PHOTO_COUNT, false)
                    setTabStatus(TimelapseMode.TIME_WARPER, false)
                    // Text that does not parse as a float sets interval to 0 rather than keeping
                    // the old value.
                    try {
                        val item = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                        item?.let {
                            interval = it.text.toString().trim().toFloat()
                        }
                    } catch (e: NumberFormatException) {
                        interval = 0f
                    }
                    // The recalculated shot count is written back so the field shows the count
                    // derived from the new interval.
                    val totalShotData = calculateTimelapseAndGetData(false)
                    val item = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                    item?.let {
                        it.setText("" + totalShotData.shotCount)
                    }
                }
            })
        }


        /**
         * Fires on any focus change; the photo count becomes the fixed value and the interval
         * field is refilled from the result.
         */
        val photoCount = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
        photoCount?.let {
            it.onFocusChangeListener = (object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // INTERVAL off reads the count from this field, then PHOTO_COUNT on sets
                    // interval to -1; TIME_WARPER keeps its state here.
                    setTabStatus(TimelapseMode.INTERVAL, false)
                    setTabStatus(TimelapseMode.PHOTO_COUNT, true)
                    try {
                        val item = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)
                        // Text that does not parse as an integer sets the count to 0.
                        totalShotCount = item.text.toString().trim().toInt()
                    } catch (e: NumberFormatException) {
                        totalShotCount = 0
                    }
                    // Interval is derived from the count, so the result's interval is written to
                    // the interval field.
                    val data = calculateTimelapseAndGetData(false)
                    val item = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)
                    item?.let {
                        it.setText("" + data.intervalCalculatedSec)
                    }
                }
            })
        }



        /**
         * A new fps is parsed, stored in preferences and used in the next calculation.
         */
        val fps_setting = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_fps_edit)
        fps_setting?.let {
            it.onFocusChangeListener = (object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    try {
                        val item = requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_fps_edit)
                        // Unparsable text gives fps 0, which is saved as well.
                        fps = item.text.toString().trim().toInt()
                    } catch (e: NumberFormatException) {
                        fps = 0
                    }
                    // apply() stores the change asynchronously, and onViewCreated reads it back on
                    // the next visit.
                    activity?.let {
                        val settings = it.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                        val editor = settings.edit()
                        editor.putInt("FPS", fps)
                        editor.apply()
                    }
                    // The result is discarded; the call is made for its side effect of updating
                    // the seconds label, and the edit fields keep their old text.
                    calculateTimelapseAndGetData(false)
                }
            })
        }


        /**
         * Validates the duration, runs the full calculation, then queues the start command either
         * at once or after a confirmation dialog.
         */
        val start = requireView().findViewById<ImageButton>(R.id.timelapse_start_button)
        start?.let {
            it.setOnClickListener {
                // Duration is read again here, because it must be positive before any command is
                // sent.
                if (getDurationSeconds() <= 0)
                    Toast.makeText(activity, "Duration should be greater than 0", Toast.LENGTH_SHORT).show()
                else {
                    // Calculate timelapse
                    val timelapseData = calculateTimelapseAndGetData(true)

                    //default slide behavior
                    var slideBehavior = SliderAction.SliderAction_A_to_B
                    // Switch on means the slide runs from B to A; otherwise the default A to B is
                    // kept.
                    requireView().findViewById<SwitchCompat>(R.id.timelapse_start_slide_direction_switch)?.let {
                        //if switch is on then the sliding should begin from end position
                        if (requireView().findViewById<SwitchCompat>(R.id.timelapse_start_slide_direction_switch).isChecked)
                            slideBehavior = SliderAction.SliderAction_B_to_A
                    }
                    // A val copy for the dialog lambda to capture, since slideBehavior is a var.
                    val finalSlideBehavior = slideBehavior

                    // With time warping the interval varies, so the shortest computed interval is
                    // shown and the command is only queued when OK is pressed.
                    if(activeModes.contains(TimelapseMode.TIME_WARPER))  {
                        // Alert the user to check the shutter speed
                        val dialog = AlertDialog.Builder(context)
                        dialog.setMessage("The calculated shortest interval for this timelapse is " + timelapseData.intervalCalculatedSec + " seconds.  Make sure you set your cameras shutter speed faster than this amount.")
                        // Sends the current field values; depending on the active mode, either
                        // totalShotCount or interval may still be -1.
                        dialog.setPositiveButton("OK",
                                DialogInterface.OnClickListener { dialog, whichButton ->
                                    // Start timelapse
                                    SliderBluetoothManager.addCommand(SliderCommand.startTimelapse(fps, getDurationSeconds(), getStartSeconds(),
                                            finalSlideBehavior, timeWarperValues, motionWarperValues, isMotionWarpEnabled,
                                            totalShotCount, interval), true)
                                    dialog.dismiss()
                                })
                        // BACK closes the dialog without starting anything.
                        dialog.setNegativeButton("BACK", null)
                        dialog.create().show()
                    }
                    else {
                        // Start timelapse
                        SliderBluetoothManager.addCommand(SliderCommand.startTimelapse(fps, getDurationSeconds(), getStartSeconds(),
                                finalSlideBehavior, timeWarperValues, motionWarperValues, isMotionWarpEnabled,
                                totalShotCount, interval), true)
                    }
                }
            }
        }

        /**
         * Delegates to the activity's back handling.
         */
        val back = requireView().findViewById<ImageButton>(R.id.timelapse_back_button)
        back?.let {
            it.setOnClickListener {
                activity?.onBackPressed()
            }
        }

        /**
         * Shows the duration help text from string resources.
         */
        val days_info = requireView().findViewById<ImageButton>(R.id.timelapse_duration_info_button)
        days_info?.let {
            days_info.setOnClickListener {
                val dialog = AlertDialog.Builder(context)
                dialog.setMessage(resources.getString(R.string.timelapse_duration_info))
                dialog.setPositiveButton("OK", null)
                dialog.create().show()
            }

        }

        /**
         * Toggles the info text; each setTabStatus call hides it again and clears isInfoPageOpen.
         */
        val warper_info = requireView().findViewById<ImageButton>(R.id.timelapse_start_warper_info_button)
        warper_info?.let {
            warper_info.setOnClickListener {
                // A second click hides the text without changing its content.
                if (isInfoPageOpen) {
                    requireView().findViewById<TextView>(R.id.timelapse_start_info_text)?.let {
                        it.visibility = View.INVISIBLE
                    }
                    isInfoPageOpen = false
                } else {
                    // Text and colour are set only for the two warper tabs; on the interval tab
                    // the text view keeps whatever it last showed.
                    if (activeOpenTab == TimelapseMode.MOTION_WARPER) {
                        requireView().findViewById<TextView>(R.id.timelapse_start_info_text)?.let {
                            it.setTextColor(getColor(R.color.red))
                        }
                        requireView().findViewById<TextView>(R.id.timelapse_start_info_text)?.let {
                            it.setText(resources.getText(R.string.motion_warper_info))
                        }
                    } else if (activeOpenTab == TimelapseMode.TIME_WARPER) {
                        requireView().findViewById<TextView>(R.id.timelapse_start_info_text)?.let {
                            it.setTextColor(getColor(R.color.colorPrimary))
                        }
                        requireView().findViewById<TextView>(R.id.timelapse_start_info_text)?.let {
                            it.text = resources.getText(R.string.time_warper_info)
                        }
                    }
                    // Shown after its content is set, so the old text is not displayed first.
                    requireView().findViewById<TextView>(R.id.timelapse_start_info_text)?.let {
                        it.visibility = View.VISIBLE
                    }
                    isInfoPageOpen = true
                }
            }
        }
    }

    /**
     * Shows the interval and count fields and makes the interval the fixed value.
     */
    internal fun showIntervalTab() {
        requireView().findViewById<LinearLayout>(R.id.timelapse_start_interval_tab_context)?.let {
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.timelapse_start_tab_image)?.let {
            it.setImageResource(R.drawable.tab_top_left)
        }
        // activeOpenTab is set before the modes change, so later slider callbacks write to no
        // array while this tab is open.
        activeOpenTab = TimelapseMode.INTERVAL
        // Activating INTERVAL refills timeWarperValues with 0.5 and sets totalShotCount to -1;
        // switching PHOTO_COUNT off then reads interval from its field.
        setTabStatus(TimelapseMode.INTERVAL, true)
        setTabStatus(TimelapseMode.TIME_WARPER, false)
        setTabStatus(TimelapseMode.PHOTO_COUNT, false)

        // Recalculates with the new mode; the result is not written to any field here.
        calculateTimelapseAndGetData(false)

        activity?.let {
            // Hides the soft keyboard using the decor view's window token.
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.window.decorView.windowToken, 0)
        }
    }


    /**
     * Hides the interval fields and loads the motion weights into the shared sliders.
     */
    internal fun showMotionWarperTab() {
        requireView().findViewById<LinearLayout>(R.id.timelapse_start_interval_tab_context)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.timelapse_start_tab_image)?.let {
            it.setImageResource(R.drawable.tab_top_middle)
        }
        // Must be set before the progress loop: each progress change fires the slider listener,
        // which stores into the array of the open tab. Set later, the values would land in the
        // previous tab's array.
        activeOpenTab = TimelapseMode.MOTION_WARPER
        setTabStatus(TimelapseMode.MOTION_WARPER, true)
        // Each progress is the weight times 100 truncated, e.g. 0.5 gives 50 and 0.257 gives 25.
        for ((i, v) in warperSliders.withIndex()) {
            context?.let {
                v?.thumb = ContextCompat.getDrawable(it, R.drawable.knob_red)
            }
            // If the value rounds to a new progress, the listener writes it back as progress /
            // 100, with a minimum of 0.01.
            v?.progress = (motionWarperValues[i] * 100).toInt()
        }
        adjustWarperTimeText()
        activity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.window.decorView.windowToken, 0)
        }
    }


    /**
     * Hides the interval fields and loads the time weights into the shared sliders.
     */
    internal fun showTimeWarperTab() {
        requireView().findViewById<LinearLayout>(R.id.timelapse_start_interval_tab_context)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.timelapse_start_tab_image)?.let {
            it.setImageResource(R.drawable.tab_top_right)
        }
        activeOpenTab = TimelapseMode.TIME_WARPER
        // Time warping fixes the photo count: PHOTO_COUNT on sets interval to -1, and INTERVAL off
        // reads totalShotCount from its field.
        setTabStatus(TimelapseMode.TIME_WARPER, true)
        setTabStatus(TimelapseMode.PHOTO_COUNT, true)
        setTabStatus(TimelapseMode.INTERVAL, false)
        // As in showMotionWarperTab, activeOpenTab is already TIME_WARPER, so the listener stores
        // into timeWarperValues.
        for ((i, v) in warperSliders.withIndex()) {
            context?.let {
                v?.thumb = ContextCompat.getDrawable(it, R.drawable.active_knob)
            }
            v?.progress = (timeWarperValues[i] * 100).toInt()
        }
        adjustWarperTimeText()
        activity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.window.decorView.windowToken, 0)
        }
    }

    // Listener for the pop-up wheel picker configurations
    private fun initializePicker(picker: WheelPicker, min: Int, max: Int) {
        // Without a context the picker is left unconfigured and gets no listener.
        context?.let { context ->
            val dataList = ArrayList<Int>()
            // Values run from min to max inclusive, e.g. 0..59 gives 60 entries.
            for (i in min..max) {
                dataList.add(i)
            }
            picker.data = dataList
            picker.isCurved = true
            picker.setIndicator(true)
            picker.indicatorColor = ContextCompat.getColor(context, R.color.colorPrimary)
            picker.visibleItemCount = 5
            picker.setIndicatorSize(2)
            picker.isAtmospheric = true
            picker.selectedItemTextColor = ContextCompat.getColor(context, R.color.colorPrimary)

            // The same listener serves all four pickers, so changing the start delay also triggers
            // the duration check and the recalculation.
            picker.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                    // A zero duration (both duration pickers at 0) is corrected by moving the hour
                    // picker back to 1 hour.
                    if (getDurationSeconds() <= 0) {
                        requireView().findViewById<WheelPicker>(R.id.timelapse_duration_hour_picker)?.let {
                            it.setSelectedItemPosition(1)
                        }
                        Toast.makeText(activity, "Duration should be greater than 0", Toast.LENGTH_SHORT).show()
                    }

                    // Labels are refreshed before the field update; adjustWarperTimeText runs its
                    // own calculation.
                    adjustWarperTimeText()
                    val timelapseData = calculateTimelapseAndGetData(false)
                    // PHOTO_COUNT is checked first, so when the count is fixed the interval field
                    // is refilled; otherwise, with INTERVAL fixed, the count field is refilled.
                    if (activeModes.contains(TimelapseMode.PHOTO_COUNT)) {
                        requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)?.let {
                            it.setText("" + timelapseData.intervalCalculatedSec)
                        }
                    } else if(activeModes.contains(TimelapseMode.INTERVAL)) {
                        requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)?.let {
                            it.setText("" + timelapseData.shotCount)
                        }
                    }
                }
            })
        }
    }

    /**
     * Set only by setTabStatus for MOTION_WARPER, and sent to the library and the start command as
     * a 1 or 0 flag.
     */
    internal var isMotionWarpEnabled = false
    private var isInfoPageOpen = false
    /**
     * Eight sliders shared by both warper tabs; which array they edit depends on activeOpenTab.
     */
    private val warperSliders = arrayOfNulls<VerticalSeekBar>(8)
    private val warperTimeTexts = arrayOfNulls<TextView>(8)
    private val timeWarperDurationTexts = arrayOfNulls<TextView>(8)

    /**
     * Per-section weights; slider input keeps each one between 0.01 and 1.
     */
    internal val timeWarperValues = FloatArray(8)
    internal val motionWarperValues = FloatArray(8)
    /**
     * -1 while INTERVAL is the fixed mode; otherwise the parsed count, or 0 when it does not
     * parse.
     */
    internal var totalShotCount = -1
    /**
     * -1 while PHOTO_COUNT is the fixed mode; otherwise the parsed seconds, or 0 when they do not
     * parse.
     */
    internal var interval = -1f
    /**
     * Overwritten in onViewCreated from preferences.
     */
    internal var fps = 25

    /**
     * Binds the eight sliders, clock labels and duration labels by index so that index i of each
     * array belongs to the same column.
     */
    private fun initializeWarper() {
        // 0.5 is the neutral middle of each slider, the same value the reset link restores.
        timeWarperValues.fill(0.5f)
        motionWarperValues.fill(0.5f)
        warperSliders[0] = requireView().findViewById(R.id.timewarper_slider1)
        warperSliders[1] = requireView().findViewById(R.id.timewarper_slider2)
        warperSliders[2] = requireView().findViewById(R.id.timewarper_slider3)
        warperSliders[3] = requireView().findViewById(R.id.timewarper_slider4)
        warperSliders[4] = requireView().findViewById(R.id.timewarper_slider5)
        warperSliders[5] = requireView().findViewById(R.id.timewarper_slider6)
        warperSliders[6] = requireView().findViewById(R.id.timewarper_slider7)
        warperSliders[7] = requireView().findViewById(R.id.timewarper_slider8)

        warperTimeTexts[0] = requireView().findViewById(R.id.timewarper_time_text1)
        warperTimeTexts[1] = requireView().findViewById(R.id.timewarper_time_text2)
        warperTimeTexts[2] = requireView().findViewById(R.id.timewarper_time_text3)
        warperTimeTexts[3] = requireView().findViewById(R.id.timewarper_time_text4)
        warperTimeTexts[4] = requireView().findViewById(R.id.timewarper_time_text5)
        warperTimeTexts[5] = requireView().findViewById(R.id.timewarper_time_text6)
        warperTimeTexts[6] = requireView().findViewById(R.id.timewarper_time_text7)
        warperTimeTexts[7] = requireView().findViewById(R.id.timewarper_time_text8)

        timeWarperDurationTexts[0] = requireView().findViewById(R.id.timewarper_duration_text1)
        timeWarperDurationTexts[1] = requireView().findViewById(R.id.timewarper_duration_text2)
        timeWarperDurationTexts[2] = requireView().findViewById(R.id.timewarper_duration_text3)
        timeWarperDurationTexts[3] = requireView().findViewById(R.id.timewarper_duration_text4)
        timeWarperDurationTexts[4] = requireView().findViewById(R.id.timewarper_duration_text5)
        timeWarperDurationTexts[5] = requireView().findViewById(R.id.timewarper_duration_text6)
        timeWarperDurationTexts[6] = requireView().findViewById(R.id.timewarper_duration_text7)
        timeWarperDurationTexts[7] = requireView().findViewById(R.id.timewarper_duration_text8)

        // Each listener captures its index i, so slider i updates element i of the open tab's
        // array.
        for ((i, v) in warperSliders.withIndex()) {
            v?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int,
                                               fromUser: Boolean) {
                    // Progress is mapped to 0.01..1, e.g. 0 gives 0.01 and 37 gives 0.37, so no
                    // weight reaches zero.
                    val progressf = Math.max(0.01f, progress/100f)
                    // On the interval tab neither array changes, but the line and labels are still
                    // redrawn.
                    if (activeOpenTab == TimelapseMode.MOTION_WARPER) {
                        motionWarperValues[i] = progressf
                    }
                    else if (activeOpenTab == TimelapseMode.TIME_WARPER) {
                        timeWarperValues[i] =  progressf
                    }
                    // Every change redraws the whole connecting line and refreshes all labels.
                    drawLines()
                    adjustWarperTimeText()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        }
        // Adds an underline to the reset text's existing paint flags instead of replacing them.
        requireView().findViewById<TextView>(R.id.timewarper_reset_sliders_text)?.let {
            requireView().findViewById<TextView>(R.id.timewarper_reset_sliders_text).paintFlags = requireView().findViewById<TextView>(R.id.timewarper_reset_sliders_text).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    /**
     * Draws a white line through the thumb centres of the eight sliders into a fresh bitmap the
     * size of the image view.
     */
    private fun drawLines() {
        val timewarperlineView = requireView().findViewById<ImageView>(R.id.timewarper_line_imageview)
        timewarperlineView?.let {
            // A new bitmap is created on every call; a zero view size makes createBitmap throw, so
            // this needs a laid-out view.
            val bitmap = Bitmap.createBitmap(timewarperlineView.width, timewarperlineView.height, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            // The bitmap is attached before drawing; the canvas draws into the same bitmap
            // afterwards.
            timewarperlineView.setImageBitmap(bitmap)

            val paint = Paint()
            paint.setPathEffect(null)
            paint.setColor(Color.WHITE)
            paint.setStyle(Paint.Style.STROKE)
            paint.setStrokeWidth(8f)

            var path = Path()
            // Connects each slider to the next, giving 7 segments for 8 sliders.
            for (i in 0..(warperSliders.size - 2)) {
                val v1 = warperSliders[i]
                val v2 = warperSliders[i + 1]

                // Get the x, y center of the sliders
                val startX = v1?.let { it.thumbCenterX } ?: 0f
                // A missing slider is drawn at 0, pulling its segment to the corner.
                val startY = v1?.let { it.thumbCenterY } ?: 0f
                val endX = v2?.let { it.thumbCenterX } ?: 0f
                val endY = v2?.let { it.thumbCenterY } ?: 0f
                // Each segment is its own moveTo/lineTo pair, so the path holds separate pieces
                // rather than one connected stroke.
                path.moveTo(startX, startY)
                path.lineTo(endX, endY)
            }
            path.close()
            canvas.drawPath(path, paint)
        }
    }


    /**
     * Fills the labels under the sliders: clock times and seconds for the Time Warper, percentages
     * and seconds for the Motion Warper.
     */
    private fun adjustWarperTimeText() {
        // Runs a full calculation for the partial values, which also refreshes the seconds label.
        val timelapseData = calculateTimelapseAndGetData(false)
        if (activeOpenTab == TimelapseMode.TIME_WARPER) {
            // 24-hour clock labels, e.g. 14:05.
            val df = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            for (i in warperTimeTexts.indices) {
                // First and last labels use the picker values directly; the six inner ones use the
                // library's partialVideoSeconds, one per inner column.
                val targetTime: Date =
                    if (i == 0)
                        // The clock time when the timelapse starts: now plus the start delay. Even
                        // the largest delay, 99 h 59 m = 359940 s, times 1000 still fits in an
                        // Int.
                        Date(System.currentTimeMillis() + getStartSeconds() * 1000)
                    else if (i == warperTimeTexts.size - 1)
                        // End time is start plus the full duration, e.g. start 0 and duration 3600
                        // s gives one hour from now.
                        Date(System.currentTimeMillis() + getStartSeconds() * 1000 + getDurationSeconds() * 1000)
                    else
                        Date(System.currentTimeMillis() + getStartSeconds() * 1000 + (timelapseData.partialVideoSeconds[i - 1] * 1000).toLong())

                val timeStr = df.format(targetTime)
                warperTimeTexts[i]?.setText(timeStr)
            }

            // Seconds labels step evenly through the shot duration over seven gaps, so eight
            // labels cover 0 to the full length.
            var counter = 0f
            // For example a shotDuration of 14 gives a step of 2, and labels from 0.0sec to
            // 14.0sec.
            val sectionDuration = timelapseData.shotDuration / (timeWarperDurationTexts.size - 1)
            for (i in timeWarperDurationTexts.indices) {
                timeWarperDurationTexts[i]?.setText(String.format(Locale.ENGLISH, "%.1fsec", counter))
                counter += sectionDuration
            }
        } else if (activeOpenTab == TimelapseMode.MOTION_WARPER) {
            // Percent labels use a leading percent sign; the inner ones come from
            // partialPercentages, e.g. 0.25 prints as %25.
            for (i in warperTimeTexts.indices) {
                if (i == 0)
                    // The ends are fixed at 0 and 100 percent.
                    warperTimeTexts[i]?.setText("%0")
                else if (i == warperTimeTexts.size - 1)
                    warperTimeTexts[i]?.setText("%100")
                else
                    warperTimeTexts[i]?.setText(String.format(Locale.ENGLISH, "%%%.0f", timelapseData.partialPercentages[i - 1] * 100))
            }

            // Same even steps as the Time Warper, but the end labels are moved inward by the
            // delays.
            var counter = 0f
            val sectionDuration = timelapseData.shotDuration / (timeWarperDurationTexts.size - 1)
            for ((i, v) in timeWarperDurationTexts.withIndex()) {
                if (i == 0) {
                    // First label is shifted by the pre-delay, e.g. 1 gives 1.0sec.
                    val seekBarTextValue = timelapseData.preDelaySec + counter;
                    v?.setText(String.format(Locale.ENGLISH, "%.1fsec", seekBarTextValue));
                }
                else if (i == timeWarperDurationTexts.size - 1) {
                    // After seven steps the counter equals shotDuration, so with 14 seconds and a
                    // post-delay of 1 the last label reads 13.0sec.
                    val seekBarTextValue = counter - timelapseData.postDelaySec;
                    v?.setText(String.format(Locale.ENGLISH, "%.1fsec", seekBarTextValue));
                }
                else {
                    v?.setText(String.format(Locale.ENGLISH, "%.1fsec", counter));
                }
                counter += sectionDuration
            }
        }
    }

    /**
     *   Updates the view components depending on the mode
     *   @param tab - specifies the tab text view components to be updated
     *   @param isActive - the new state - active or not
     */
    private fun setTabStatus(tab: TimelapseMode, isActive: Boolean) {
        // Besides colouring the tab, each case changes shared state: INTERVAL and PHOTO_COUNT
        // reset or re-read totalShotCount and interval, and MOTION_WARPER sets
        // isMotionWarpEnabled.
        val text = SpannableStringBuilder()

        // Every call also hides the info text and updates activeModes, whatever the tab.
        when(tab) {
            TimelapseMode.INTERVAL -> {
                if(isActive) {
                    // Activating the fixed-interval mode drops the time-warper weights back to
                    // 0.5.
                    timeWarperValues.fill(0.5f)
                    requireView().findViewById<TextView>(R.id.timelapse_start_interval_tab)?.let {
                        it.setTextColor(getColor(R.color.colorPrimary))
                    }
                    requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)?.let {
                        it.setTextColor(getColor(R.color.colorPrimary))
                    }
                    // -1 marks the shot count as the value to derive while INTERVAL is active.
                    totalShotCount = -1
                }
                else {
                    requireView().findViewById<TextView>(R.id.timelapse_start_interval_tab)?.let {
                        it.setTextColor(getColor(R.color.inactive_tab_text))
                    }
                    requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit)?.let {
                        it.setTextColor(getColor(R.color.inactive_tab_text))
                    }
                    // When INTERVAL turns off the count field becomes the input; unparsable text
                    // gives 0.
                    totalShotCount = try {
                        requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit).text.toString().trim().toInt()
                    } catch (e: NumberFormatException) {
                        0
                    }
                }

            }
            TimelapseMode.TIME_WARPER -> {
                text.clear()
                // The tab label is rebuilt from two coloured spans each time.
                val timeDesc = SpannableString("TIME")
                val warperDesc = SpannableString(" WARPER")
                if(isActive) {
                    timeDesc.setSpan(ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, timeDesc.length, 0)
                    // This span starts at index 1, so the leading space gets no colour.
                    warperDesc.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 1, warperDesc.length, 0)
                }
                else {
                    timeDesc.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 0, timeDesc.length, 0)
                    warperDesc.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 1, warperDesc.length, 0)
                }
                text.append(timeDesc)
                text.append(warperDesc)

                requireView().findViewById<TextView>(R.id.timelapse_start_time_warper_tab)?.let { textview ->
                    textview.setText(text, TextView.BufferType.SPANNABLE)
                }
            }
            TimelapseMode.MOTION_WARPER -> {
                text.clear()
                val motionDesc = SpannableString("MOTION")
                val warperDesc = SpannableString(" WARPER")
                if(isActive) {
                    motionDesc.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, motionDesc.length, 0)
                    warperDesc.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 0, warperDesc.length, 0)
                    // The only place the motion warp flag changes.
                    isMotionWarpEnabled = true
                }
                else {
                    motionDesc.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 0, motionDesc.length, 0)
                    warperDesc.setSpan(ForegroundColorSpan(getColor(R.color.inactive_tab_text)), 0, warperDesc.length, 0)
                    isMotionWarpEnabled = false
                }
                text.append(motionDesc)
                text.append(warperDesc)

                requireView().findViewById<TextView>(R.id.timelapse_start_motion_warper_tab)?.let { textview ->
                    textview.setText(text, TextView.BufferType.SPANNABLE)
                }
            }
            TimelapseMode.PHOTO_COUNT -> {
                if(isActive) {
                    requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)?.let {
                        it.setTextColor(getColor(R.color.colorPrimary))
                    }
                    // -1 marks the interval as the value to derive while PHOTO_COUNT is active.
                    interval = -1f
                }
                else {
                    requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_photo_count_edit)?.let {
                        it.setTextColor(getColor(R.color.inactive_tab_text))
                    }
                    // When PHOTO_COUNT turns off the interval field becomes the input; unparsable
                    // text gives 0.
                    interval = try {
                        requireView().findViewById<ExtendedEditText>(R.id.timelapse_start_interval_edit).text.toString().trim().toFloat()
                    } catch (e: NumberFormatException) {
                        0f
                    }
                }
            }
        }

        // Any mode change closes the info text, and isInfoPageOpen is cleared to match.
        requireView().findViewById<TextView>(R.id.timelapse_start_info_text)?.let {
            it.visibility = View.INVISIBLE
        }
        isInfoPageOpen = false

        // The contains check keeps each mode in the list at most once; remove on an absent mode
        // changes nothing.
        if(isActive) {
            if(!activeModes.contains(tab))
                activeModes.add(tab)
        }
        else {
            activeModes.remove(tab)
        }
    }

    /**
     * Modes currently switched on; more than one can be active, e.g. TIME_WARPER together with
     * PHOTO_COUNT.
     */
    private val activeModes = ArrayList<TimelapseMode>()
    /**
     * The tab shown; slider callbacks use it to choose which warper array to write.
     */
    private var activeOpenTab = TimelapseMode.INTERVAL

    /**
     *   Calculates the timelapse data
     *   @return a struct of all values which describe the timelapse
     */
    internal fun calculateTimelapseAndGetData(runIntervalSimulation: Boolean): TimelapseData {
        // The library gives six partial values, one per inner slider column, while the warper
        // arrays have eight entries.
        val motion_values_length = 6
        val time_values_length = 6
        // Buffers passed to the library call; their contents are not read here.
        val tempLen = shortArrayOf(0)
        val tempData = ShortArray(256)

        //default value for slideBehavior
        var slideBehavior = SliderAction.SliderAction_A_to_B

        // Struct with the timelapse data for the user
        val shotCount = IntArray(1)
        // One-element arrays act as output parameters that the library fills in.
        val shotDuration = FloatArray(1)
        val partialVideoSeconds = FloatArray(time_values_length)
        val partialPercentages = FloatArray(motion_values_length)
        val intervalCalculatedSec = FloatArray(1)
        val preDelaySec = FloatArray(1)
        val postDelaySec = FloatArray(1)

        // The direction is read again here so the result matches the current switch state.
        requireView().findViewById<SwitchCompat>(R.id.timelapse_start_slide_direction_switch)?.let {
            //if the toggle button is checked then the sliding should start from point B
            if (requireView().findViewById<SwitchCompat>(R.id.timelapse_start_slide_direction_switch).isChecked)
                slideBehavior = SliderAction.SliderAction_B_to_A
        }

        // Passes the current epoch seconds together with the start delay, as well as
        // totalShotCount and interval, where one of the two may be -1 depending on the active
        // mode.
        libSliderOnePro.libSliderOnePro_calculateTimelapseParameters(tempData, tempLen, SliderStateManager.startPosition,
                SliderStateManager.endPosition, SliderStateManager.accelerationIn, SliderStateManager.accelerationOut,
                SliderStateManager.speed, SliderStateManager.idleStart, SliderStateManager.idleEnd, slideBehavior, fps.toFloat(),
                getDurationSeconds().toFloat(), System.currentTimeMillis() / 1000, getStartSeconds().toLong(), (if (isMotionWarpEnabled) 1 else 0).toShort(),
                motionWarperValues, motionWarperValues.size, partialPercentages, timeWarperValues, timeWarperValues.size,
                partialVideoSeconds, shotDuration, preDelaySec, postDelaySec, shotCount, totalShotCount,
                interval, intervalCalculatedSec, (if (runIntervalSimulation) 1 else 0).toShort()
        )
        // Every calculation also updates the shot-duration label, which is why some callers ignore
        // the returned data.
        requireView().findViewById<TextView>(R.id.timelapse_start_duration_seconds_text)?.let {
            it.setText(String.format(Locale.ENGLISH, "%.1f sec at", shotDuration[0]))
        }
        // The partial arrays are handed over as they are, so the data holds the same arrays the
        // library wrote.
        return TimelapseData(shotCount[0], shotDuration[0], partialVideoSeconds, partialPercentages, intervalCalculatedSec[0],
                preDelaySec[0], postDelaySec[0])
    }

    /**
     *   Gets the total video duration with acceleration and deceleration included
     */
    private fun getTotalVideoDuration(): Float {
        // Asks the library for the plain slide's length, always as A to B, using the slider
        // settings from SliderStateManager.
        val tempData = ShortArray(256)
        val tempLen = shortArrayOf(0)
        val slideDuration = FloatArray(1)
        // The duration comes back through slideDuration; the other output buffers are discarded.
        libSliderOnePro.libSliderOnePro_startSlide(tempData, tempLen, SliderStateManager.startPosition, SliderStateManager.endPosition,
                SliderStateManager.speed, SliderStateManager.accelerationIn, SliderStateManager.accelerationOut,
                SliderStateManager.idleStart, SliderStateManager.idleEnd, SliderAction.SliderAction_A_to_B, slideDuration)
        // Used in onViewCreated to size the initial shot count.
        return slideDuration[0]
    }

    /**
     *   Get timelapse duration in seconds by using the wheel picker for hours and minutes
     *   @throws NullPointerException
     *   @return total seconds
     */
    internal fun getDurationSeconds(): Int {
        // Positions equal the picker values, so hour position 1 and minute position 30 give (1 *
        // 60 + 30) * 60 = 5400 seconds.
        val hours = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_hour_picker)
        val hourSeconds = hours.currentItemPosition * 60;
        val minutes = requireView().findViewById<WheelPicker>(R.id.timelapse_duration_minute_picker)
        // Despite its name this holds total minutes; the seconds come from the multiplication
        // below.
        val minuteSeconds = minutes.currentItemPosition + hourSeconds
        // Ranges from 0 to (99 * 60 + 59) * 60 = 359940 seconds.
        return minuteSeconds * 60
    }

    /**
     *   Get timelapse start time in seconds by using the wheel picker for hours and minutes
     *   @throws NullPointerException
     *   @return total seconds
     */
    internal fun getStartSeconds(): Int {
        // Same arithmetic as getDurationSeconds, read from the start delay pickers.
        val hours = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_hour_picker)
        val hourSeconds = hours.currentItemPosition * 60
        val minutes = requireView().findViewById<WheelPicker>(R.id.timelapse_start_in_minute_picker)
        val minuteSeconds = minutes.currentItemPosition + hourSeconds
        // 0 means the timelapse starts now; the largest value is 359940 seconds.
        return minuteSeconds * 60
    }

    /**
     * Resolves a colour resource, or returns 0, which is fully transparent, when the fragment has
     * no context.
     */
    private fun getColor(resourceId: Int): Int {
        var color = 0
        context?.let {
            color = ContextCompat.getColor(it, resourceId)
        }
        return color
    }

    override fun refresh() {

    }

    /**
     * The host activity must implement OnFragmentInteractionListener; any other host fails at
     * attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // The message names the host activity through its toString output.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Drops the reference so the detached activity is not kept by this fragment.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
