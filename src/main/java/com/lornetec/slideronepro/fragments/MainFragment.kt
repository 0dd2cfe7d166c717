/*
 * Drives the slider's main screen. Touches, buttons, a joystick, a range seekbar and text fields
 * become commands queued on SliderBluetoothManager, or settings stored on the SliderStateManager
 * singleton. Each settings change goes through updateDurationValue, which asks libSliderOnePro to
 * plan an A-to-B slide and shows the planned duration. refresh repaints the buttons from
 * sliderStatus and lastCommandType, the same fields the click handlers read to choose between
 * stop, slide and recall. The Android lifecycle runs onAttach, which stores the host activity as
 * the listener for settings, stop and mode-switch requests, before onViewCreated wires the
 * controls and seeds the idle times from their fields.
 */
package com.lornetec.slideronepro.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.lornetec.slideronepro.R
import com.lornetec.slideronepro.SliderFragmentCommand
import com.lornetec.slideronepro.SliderStateManager
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.bluetooth.SliderCommandType
import com.lornetec.slideronepro.components.ExtendedEditText
import com.lornetec.slideronepro.components.ManualSlideView
import com.lornetec.slideronepro.components.PositionBar
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.lib.SliderState
import com.lornetec.slideronepro.lib.libSliderOnePro
import com.lornetec.slideronepro.listeners.OnFragmentInteractionListener
import com.velderel.bugstick.Joystick
import com.velderel.bugstick.JoystickListener
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

/**
 * Main-screen fragment; every handler it installs reads and writes the shared SliderStateManager
 * rather than fragment-local copies, so other screens see the same A/B points, speed, easing and
 * idle values.
 */
class MainFragment : SliderFragment() {
    /**
     * Host activity, set in onAttach and cleared in onDetach; handlers check it for null, so
     * clicks that arrive after detach send nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null

    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN

    /**
     * Scratch buffer handed to libSliderOnePro_startSlide on every duration update. It is kept as
     * a field so each update reuses it instead of allocating a new one, and its contents are never
     * read in this class.
     */
    private val tempPtr = ShortArray(256)

    /**
     * One-element companion to tempPtr for the same call; like tempPtr, it is written by the
     * library and not read here.
     */
    private val tempLen = shortArrayOf(0)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }


    /**
     * Runs after the layout is inflated, so requireView() is valid. Each lookup is nullable and
     * wrapped in a null check, so a layout without a given control simply skips that wiring.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manualSlideView = requireView().findViewById<ManualSlideView?>(R.id.manual_slide_view)
        if (manualSlideView != null) {
            // Set the custom onTouchListener using the setter
            manualSlideView.setCustomOnTouchListener(object :
                ManualSlideView.CustomOnTouchListener {
                // Vertical control value in 0..1, where 1 is the top of reflex_line. It is sent
                // inverted as 1 - reflex, so a touch near the top sends a value near 0.
                var reflex: Float = 0f
                // Horizontal control value in -1..1. It changes by relative drags rather than
                // absolute position, and the repeating runnable reads it every 250 ms.
                var speed: Float = 0f
                // Runs the repeating update on the thread that created this listener. ACTION_UP or
                // ACTION_CANCEL clears every pending post through
                // removeCallbacksAndMessages(null).
                private val manualSlideHandler = Handler()

                // Variables to keep track of the initial touch points
                private var dragStartX = 0f
                // Scale factor for the latest horizontal drag, recomputed on each move so that a
                // drag reaching the screen edge takes speed exactly to -1 or +1.
                private var incrementValue = 0f

                // Variables to keep track of the initial positions of the ImageViews
                private var top = 0f
                // top/bottom come from reflex_line and left/right from speed_line. They are
                // captured lazily on the first touch because views have no layout bounds until
                // measured; zero means not captured yet.
                private var bottom = 0f
                private var left = 0f
                private var right = 0f

                // Touch view width, used as the right-edge reference when scaling rightward drags.
                private var width = 0f
                private var height = 0f

                // Arrow sizes in pixels, also read lazily. They are half-subtracted and half-added
                // to centre each arrow on its value.
                private var reflexHeight = 0
                private var speedWidth = 0

                override fun onTouch(v: View, event: MotionEvent) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Moves use the distance since the previous event, so the anchor is
                            // reset on every press; speed itself carries over from before.
                            dragStartX = event.x

                            // Calculate the width and height of the arrow image views
                            if (reflexHeight <= 0) {
                                val reflexArrow =
                                    requireView().findViewById<ImageView?>(R.id.reflex_arrow)
                                reflexHeight = reflexArrow?.height ?: 0
                            }
                            if (speedWidth <= 0) {
                                val speedArrow =
                                    requireView().findViewById<ImageView?>(R.id.speed_arrow)
                                speedWidth = speedArrow?.width ?: 0
                            }

                            if (left <= 0) {
                                // Get the initial positions of the ImageViews and find values
                                left =
                                    requireView().findViewById<ImageView?>(R.id.speed_line)?.left?.toFloat() ?: 0f
                                right =
                                    requireView().findViewById<ImageView?>(R.id.speed_line)?.right?.toFloat() ?: 0f
                                width = v.width.toFloat()
                            }

                            if (top <= 0) {
                                top =
                                    requireView().findViewById<ImageView?>(R.id.reflex_line)?.top?.toFloat() ?: 0f
                                bottom =
                                    requireView().findViewById<ImageView?>(R.id.reflex_line)?.bottom?.toFloat() ?: 0f
                                height = bottom - top
                            }

                            // Starts a loop that queues a manualSlideUpdate immediately and then
                            // every 250 ms while the finger is down. The loop sends the latest
                            // speed and reflex fields rather than one value per touch event.
                            manualSlideHandler.post(object : Runnable {
                                override fun run() {
                                    SliderBluetoothManager.addCommand(
                                        SliderCommand.manualSlideUpdate(speed, 1.0f - reflex),
                                        true
                                    )
                                    manualSlideHandler.postDelayed(this, 250)
                                }
                            })
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // Calculate the change in position
                            val dx = event.x - dragStartX
                            val y = event.y

                            // Maps touch y onto reflex_line and clamps it. For example, with
                            // top=100, height=400 and y=200, reflex = 1 - 100/400 = 0.75, which is
                            // sent as 0.25. Touches above or below the line clamp to 1 or 0.
                            reflex =
                                max(0.0f, min(1.0f, 1.0f - (y - top) / (height)))
                            // Leftward drags scale by the room left toward -1 divided by the
                            // pixels left toward x=0. Rightward drags use the room toward +1 over
                            // the pixels left to width. max(1f, ...) keeps the divisor at least 1
                            // at the very edge.
                            if (dx < 0) {
                                incrementValue =
                                    ((speed + 1) / max(1f, event.x))
                            } else {
                                incrementValue =
                                    ((1 - speed) / max(1f, width - event.x))
                            }
                            // Worked example: speed 0, finger moving from x=250 to x=200. Then
                            // dx=-50, incrementValue = (0+1)/200 = 0.005, and speed becomes -0.25.
                            // Dragging the rest of the way to x=0 lands on -1.
                            speed =
                                max(-1.0f, min(1.0f, speed + (incrementValue * dx)))

                            // Update the positions of the ImageViews
                            val reflexArrowView =
                                requireView().findViewById<ImageView?>(R.id.reflex_arrow)
                            // Centres the reflex arrow at top + height*(1 - reflex), so reflex 1
                            // puts it on the line's top edge and reflex 0 on its bottom.
                            reflexArrowView?.top =
                                (top + height * (1.0f - reflex) - reflexHeight / 2).toInt()
                            reflexArrowView?.bottom =
                                (top + height * (1.0f - reflex) + reflexHeight.toFloat() / 2).toInt()
                            val speedArrowView =
                                requireView().findViewById<ImageView?>(R.id.speed_arrow)
                            // Centres the speed arrow along speed_line: speed -1 puts it at left,
                            // 0 at the midpoint, and +1 at right.
                            speedArrowView?.left =
                                (left + (right - left) * (1 + speed) / 2 - speedWidth / 2).toInt()
                            speedArrowView?.right =
                                (left + (right - left) * (1 + speed) / 2 + speedWidth.toFloat() / 2).toInt()

                            // Update the initial position of the drag
                            dragStartX = event.x
                        }

                        // Release or cancel zeroes speed but keeps the vertical value from the
                        // last touch point. It sends that final state once and stops the 250 ms
                        // loop, so no stale speed is sent afterwards.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            val y = event.y

                            speed = 0.0f

                            reflex =
                                max(0.0f, min(1.0f, 1.0f - (y - top) / (height)))

                            SliderBluetoothManager.addCommand(
                                SliderCommand.manualSlideUpdate(speed, 1.0f - reflex),
                                true
                            )

                            manualSlideHandler.removeCallbacksAndMessages(null)
                        }
                    }
                }
            })
        }

        // Set A stores the current position as the start point.
        val setAButton = requireView().findViewById<ImageButton?>(R.id.set_a_button)
        if (setAButton != null) {
            setAButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    val pStateManager = SliderStateManager
                    val status = pStateManager.sliderStatus
                    if (status != null) {

                        val minDist = pStateManager.minDistance
                        val endPos = pStateManager.endPosition

                        val currentPos = status.position

                        // Accepts the new A only if it stays at least minDistance below B. For
                        // example, with B=0.8 and minDistance=0.1, A can be set at 0.7 but not at
                        // 0.75. refresh enables this button under the same test.
                        if (endPos - currentPos >= minDist) {
                            pStateManager.startPosition = currentPos
                            updateDurationValue(pStateManager)
                        }
                    }
                }
            })
        }

        val settingsButton = requireView().findViewById<ImageButton?>(R.id.settings_button)
        if (settingsButton != null) {
            settingsButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    if (mListener != null) {
                        mListener!!.onFragmentInteraction(SliderFragmentCommand.OPEN_SETTINGS)
                    }
                }
            })
        }

        // Set B mirrors Set A: the current position becomes the end point only if it is at least
        // minDistance above A.
        val setBButton = requireView().findViewById<ImageButton?>(R.id.set_b_button)
        if (setBButton != null) {
            setBButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    val pStateManager = SliderStateManager
                    val status = pStateManager.sliderStatus
                    if (status != null) {

                        val minDist = pStateManager.minDistance
                        val startPos = pStateManager.startPosition

                        val currentPos = status.position

                        if (currentPos - startPos >= minDist) {
                            pStateManager.endPosition = currentPos
                            updateDurationValue(pStateManager)
                        }
                    }
                }
            })
        }

        // One button with three meanings, checked in order: stop the run it started, slide A to B,
        // or first move back to A. lastCommandType is recorded so the next press and refresh can
        // tell which meaning is active.
        val aToBSlideButton = requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
        if (aToBSlideButton != null) {
            aToBSlideButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    val pStateManager = SliderStateManager
                    val status = pStateManager.sliderStatus
                    val pBluetooth = SliderBluetoothManager
                    if (status != null) {
                        // Stops when this button's own action is running: sliding with action
                        // A-to-B, or positioning after a RECALL_A this screen sent.
                        if ((status.state == SliderState.SliderState_Sliding && status.lastSliderAction == SliderAction.SliderAction_A_to_B) ||
                            (status.state == SliderState.SliderState_Positioning && pStateManager.lastCommandType == SliderCommandType.RECALL_A)
                        ) {
                            pBluetooth.addCommand(SliderCommand.stop(), true)
                            pStateManager.lastCommandType = SliderCommandType.STOP
                        } else if (status.state == SliderState.SliderState_Sliding ||
                            abs(status.position - pStateManager.startPosition) <= 0.02f
                        ) {
                            pBluetooth.addCommand(SliderCommand.aToBSlide(), true)
                            pStateManager.lastCommandType = SliderCommandType.A_TO_B_SLIDE
                        } else {
                            pBluetooth.addCommand(SliderCommand.recallA(), true)
                            pStateManager.lastCommandType = SliderCommandType.RECALL_A
                        }
                    }
                }
            })
        }

        // Short press toggles a plain slide. It stops only if the slider is moving and the last
        // command from here was SLIDE or SLIDE_LOOP; otherwise it starts a slide.
        val slideButton = requireView().findViewById<ImageButton?>(R.id.slide_button)
        if (slideButton != null) {
            slideButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    val pStateManager = SliderStateManager
                    val status = pStateManager.sliderStatus
                    val pBluetooth = SliderBluetoothManager
                    if (status != null) {
                        if ((status.state == SliderState.SliderState_Sliding || status.state == SliderState.SliderState_Positioning) &&
                            (pStateManager.lastCommandType == SliderCommandType.SLIDE || pStateManager.lastCommandType == SliderCommandType.SLIDE_LOOP)
                        ) {
                            pBluetooth.addCommand(SliderCommand.stop(), true)
                            pStateManager.lastCommandType = SliderCommandType.STOP
                        } else {
                            pBluetooth.addCommand(SliderCommand.slide(), true)
                            pStateManager.lastCommandType = SliderCommandType.SLIDE
                        }
                    }
                }
            })
        }

        // Same view as slide_button, given a long-press handler that toggles the looping slide.
        // Unlike the short press, this checks the device-reported lastSliderAction rather than
        // lastCommandType.
        val slideLongPressButton = requireView().findViewById<ImageButton?>(R.id.slide_button)
        if (slideLongPressButton != null) {
            slideLongPressButton.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    val pStateManager = SliderStateManager
                    val status = pStateManager.sliderStatus
                    val pBluetooth = SliderBluetoothManager
                    if (status != null) {
                        if ((status.state == SliderState.SliderState_Sliding || status.state == SliderState.SliderState_Positioning) &&
                            status.lastSliderAction == SliderAction.SliderAction_Loop
                        ) {
                            pBluetooth.addCommand(SliderCommand.stop(), true)
                            pStateManager.lastCommandType = SliderCommandType.STOP
                        } else {
                            pBluetooth.addCommand(SliderCommand.slideLoop(), true)
                            pStateManager.lastCommandType = SliderCommandType.SLIDE_LOOP
                        }
                    }
                    // Returning true consumes the long press, so the short-press slide handler
                    // does not also fire.
                    return true
                }
            })
        }

        // Mirror of the A-to-B button toward B: stop its own run, slide B to A when at B or
        // already sliding, or otherwise recall B first.
        val bToASlideButton = requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
        if (bToASlideButton != null) {
            bToASlideButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    val pStateManager = SliderStateManager
                    val status = pStateManager.sliderStatus
                    val pBluetooth = SliderBluetoothManager
                    if (status != null) {
                        if ((status.state == SliderState.SliderState_Sliding && status.lastSliderAction == SliderAction.SliderAction_B_to_A) ||
                            (status.state == SliderState.SliderState_Positioning && pStateManager.lastCommandType == SliderCommandType.RECALL_B)
                        ) {
                            pBluetooth.addCommand(SliderCommand.stop(), true)
                            pStateManager.lastCommandType = SliderCommandType.STOP
                        } else if (status.state == SliderState.SliderState_Sliding ||
                            abs(status.position - pStateManager.endPosition) <= 0.02f
                        ) {
                            pBluetooth.addCommand(SliderCommand.bToASlide(), true)
                            pStateManager.lastCommandType = SliderCommandType.B_TO_A_SLIDE
                        } else {
                            pBluetooth.addCommand(SliderCommand.recallB(), true)
                            pStateManager.lastCommandType = SliderCommandType.RECALL_B
                        }
                    }
                }
            })
        }

        val speedJoystick = requireView().findViewById<Joystick?>(R.id.speed_horizontal_joystick)
        if (speedJoystick != null) {
            speedJoystick.setJoystickListener(object : JoystickListener {
                // NaN marks that no drag has been seen since the last release, so the first drag
                // event contributes no change.
                private var lastJoystickX = Float.NaN
                private var totalDifference = 0f

                override fun onDown() {
                }

                override fun onDrag(degrees: Float, offset: Float) {
                    // Takes the horizontal component of the stick: offset times the cosine of the
                    // angle. For example, offset 0.5 at 0 degrees gives 0.5, and at 90 degrees
                    // gives 0.
                    val currentJoystickX = offset * cos(
                        Math.toRadians(degrees.toDouble())
                    ).toFloat()

                    if (lastJoystickX.isNaN()) {
                        lastJoystickX = currentJoystickX
                    }

                    // Speed changes by one tenth of the stick's horizontal movement since the last
                    // event. Moving from 0.5 to 0.7 adds 0.02, and holding the stick still adds
                    // nothing.
                    totalDifference = (currentJoystickX - lastJoystickX) * 0.1f

                    val stateManager = SliderStateManager

                    stateManager.speed = stateManager.speed + totalDifference

                    // Clamps speed to 0.001..1. The floor keeps speed above zero however far the
                    // stick is pulled left.
                    if (stateManager.speed > 1f) {
                        stateManager.speed = 1f
                    } else if (stateManager.speed < 0.001f) {
                        stateManager.speed = 0.001f
                    }

                    val speedValueEdit =
                        requireView().findViewById<ExtendedEditText?>(R.id.speed_value_edit)
                    // Shows speed as a percentage with one decimal in English formatting, so 0.253
                    // appears as "25.3" regardless of device locale.
                    speedValueEdit?.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%.1f",
                            stateManager.speed * 100.0f
                        )
                    )

                    updateDurationValue(stateManager)

                    lastJoystickX = currentJoystickX
                }

                override fun onUp() {
                    lastJoystickX = Float.NaN
                    totalDifference = 0f
                }
            })
        }

        val speedValueEdit = requireView().findViewById<ExtendedEditText?>(R.id.speed_value_edit)
        if (speedValueEdit != null) {
            speedValueEdit.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    // The typed value is applied only when the field loses focus, not on each
                    // keystroke.
                    if (!hasFocus) {
                        val stateManager = SliderStateManager
                        val currentSpeed = stateManager.speed
                        var newSpeed: Float

                        try {
                            val speedValueEdit =
                                requireView().findViewById<ExtendedEditText>(R.id.speed_value_edit)
                            val editText = speedValueEdit.text.toString()
                            // The field holds a percentage, so "40" becomes 0.4. Text that does
                            // not parse as a float keeps the current speed unchanged.
                            newSpeed = editText.trim().toFloat() / 100.0f
                        } catch (e: NumberFormatException) {
                            newSpeed = currentSpeed
                        }

                        // Values above 100 are capped at 1 and the field is rewritten. For
                        // example, "150" becomes speed 1 and the text "100.0".
                        if (newSpeed > 1) {
                            newSpeed = 1f

                            val speedValueEdit =
                                requireView().findViewById<ExtendedEditText?>(R.id.speed_value_edit)
                            speedValueEdit?.setText(
                                String.format(
                                    Locale.ENGLISH,
                                    "%.1f",
                                    newSpeed * 100.0f
                                )
                            )
                        }

                        stateManager.speed = newSpeed
                        updateDurationValue(stateManager)
                    }
                }
            }
        }

        val easingSeekbar = requireView().findViewById<CrystalRangeSeekbar?>(R.id.easing_seekbar)
        if (easingSeekbar != null) {
            easingSeekbar.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
                // The left thumb sets accelerationIn directly. The right thumb's distance from 1
                // sets accelerationOut, so thumbs at 0.2 and 0.7 give in 0.2 and out 0.3.
                override fun valueChanged(minValue: Number, maxValue: Number) {
                    val pStateManager = SliderStateManager
                    pStateManager.accelerationIn = minValue.toFloat()
                    pStateManager.accelerationOut = 1.0f - maxValue.toFloat()
                    updateDurationValue(pStateManager)
                }
            })
        }

        val leftIdleEdit = requireView().findViewById<ExtendedEditText?>(R.id.left_idle_edit)
        if (leftIdleEdit != null) {
            leftIdleEdit.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Empty text leaves idleStart unchanged; otherwise the text is read as a whole
                // number and stored as a float before the duration is recomputed.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val pStateManager = SliderStateManager
                    if (s?.length ?: 0 > 0) {
                        pStateManager.idleStart = s.toString().toInt().toFloat()
                        updateDurationValue(pStateManager)
                    }
                }

                override fun afterTextChanged(s: android.text.Editable?) {
                }
            })
        }

        val rightIdleEdit = requireView().findViewById<ExtendedEditText?>(R.id.right_idle_edit)
        if (rightIdleEdit != null) {
            rightIdleEdit.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Same handling as the left idle field, but storing idleEnd.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val pStateManager = SliderStateManager
                    if (s?.length ?: 0 > 0) {
                        pStateManager.idleEnd = s.toString().toInt().toFloat()
                        updateDurationValue(pStateManager)
                    }
                }

                override fun afterTextChanged(s: android.text.Editable?) {
                }
            })
        }

        // Copies the idle fields' current text into the state manager at creation, so the first
        // duration uses what the fields show even if the user never edits them.
        val stateManager = SliderStateManager
        stateManager.idleStart =
            requireView().findViewById<ExtendedEditText?>(R.id.left_idle_edit)?.text?.toString()
                .toString()
                .toInt().toFloat()
        stateManager.idleEnd =
            requireView().findViewById<ExtendedEditText?>(R.id.right_idle_edit)?.text?.toString()
                .toString()
                .toInt().toFloat()

        // Restores thumb positions from the stored easing using the same mapping as the listener,
        // with the max thumb at 1 - accelerationOut.
        easingSeekbar?.setMinStartValue(stateManager.accelerationIn)

        easingSeekbar?.setMaxStartValue(1.0f - stateManager.accelerationOut)

        // Sets the seekbar's minimum value to 0.1 and its maximum to 0.9.
        easingSeekbar?.setMinValue(0.1f)

        easingSeekbar?.setMaxValue(0.9f)

        val timelapseButton = requireView().findViewById<ImageButton?>(R.id.timelapse_button)
        if (timelapseButton != null) {
            // Sends STOP before CONVERT_TO_TIMELAPSE, so the host halts any motion before
            // switching mode. Each send checks the listener on its own.
            timelapseButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    if (mListener != null) {
                        mListener!!.onFragmentInteraction(SliderFragmentCommand.STOP)
                    }

                    if (mListener != null) {
                        mListener!!.onFragmentInteraction(SliderFragmentCommand.CONVERT_TO_TIMELAPSE)
                    }
                }
            })
        }

        val stopMotionButton = requireView().findViewById<ImageButton?>(R.id.stop_motion_button)
        if (stopMotionButton != null) {
            // Same stop-then-convert sequence as the timelapse button, but requesting stop-motion
            // mode.
            stopMotionButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    if (mListener != null) {
                        mListener!!.onFragmentInteraction(SliderFragmentCommand.STOP)
                    }

                    if (mListener != null) {
                        mListener!!.onFragmentInteraction(SliderFragmentCommand.CONVERT_TO_STOP_MOTION)
                    }
                }
            })
        }
    }

    /**
     * Asks the library to plan an A-to-B slide from all current settings and shows the planned
     * time. Only the duration output is used; the buffers are passed as scratch space and no
     * command is sent from here.
     */
    private fun updateDurationValue(stateManager: SliderStateManager) {
        val duration = floatArrayOf(0f)
        libSliderOnePro.libSliderOnePro_startSlide(
            tempPtr,
            tempLen,
            stateManager.startPosition,
            stateManager.endPosition,
            stateManager.speed,
            stateManager.accelerationIn,
            stateManager.accelerationOut,
            stateManager.idleStart,
            stateManager.idleEnd,
            SliderAction.SliderAction_A_to_B,
            duration
        )

        // Durations of 100 s or more drop the decimal ("123 sec"); shorter ones keep one decimal
        // ("45.3 sec").
        if (duration[0] >= 100) {
            val durationValueText =
                requireView().findViewById<TextView?>(R.id.duration_value_text)
            durationValueText?.setText(String.format(Locale.ENGLISH, "%.0f sec", duration[0]))
        } else {
            val durationValueText =
                requireView().findViewById<TextView?>(R.id.duration_value_text)
            durationValueText?.setText(String.format(Locale.ENGLISH, "%.1f sec", duration[0]))
        }
    }

    /**
     * Used while the device runs a remote slide, calibration, timelapse or stop motion. The
     * timelapse, slide and stop-motion buttons are disabled. The A/B buttons stay enabled but show
     * inactive images, chosen by whether the slider is within 0.02 of A or B.
     */
    private fun disableBottomButtons(pStateManager: SliderStateManager) {
        val status = pStateManager.sliderStatus
        if (status != null) {

            val timelapseButton =
                requireView().findViewById<ImageButton?>(R.id.timelapse_button)
            if (timelapseButton != null) {
                inactive(timelapseButton, R.drawable.timelapse_inactive)
            }

            if (abs(status.position - pStateManager.startPosition) <= 0.02f) {
                val aToBSlideButton =
                    requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                if (aToBSlideButton != null) {
                    active(aToBSlideButton, R.drawable.a_to_b_inactive)
                }
            } else {
                val aToBSlideButton =
                    requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                if (aToBSlideButton != null) {
                    active(aToBSlideButton, R.drawable.go_to_a_inactive)
                }
            }

            val slideButton = requireView().findViewById<ImageButton?>(R.id.slide_button)
            if (slideButton != null) {
                inactive(slideButton, R.drawable.slide_inactive)
            }

            if (abs(status.position - pStateManager.endPosition) <= 0.02f) {
                val bToASlideButton =
                    requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                if (bToASlideButton != null) {
                    active(bToASlideButton, R.drawable.b_to_a_inactive)
                }
            } else {
                val bToASlideButton =
                    requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                if (bToASlideButton != null) {
                    active(bToASlideButton, R.drawable.go_to_b_inactive)
                }
            }

            val stopMotionButton =
                requireView().findViewById<ImageButton?>(R.id.stop_motion_button)
            if (stopMotionButton != null) {
                inactive(stopMotionButton, R.drawable.stop_motion_inactive)
            }
        }
    }

    /**
     * Repaints the buttons from the latest status; with no status yet it does nothing. The
     * bottom-row branch depends on the device state, and the Set A/B and position-bar updates that
     * follow run for every state.
     */
    override fun refresh() {
        val status = SliderStateManager.sliderStatus
        val pStateManager = SliderStateManager
        if (status != null) {
            val state = status.state
            val lastActionCommand = pStateManager.lastCommandType
            val lastAction = status.lastSliderAction

            // Idle enables every bottom button. The A and B buttons show either their slide image
            // or their go-to image, depending on whether the slider already sits within 0.02 of
            // that point.
            if (state == SliderState.SliderState_Idle) {
                val timelapseButton =
                    requireView().findViewById<ImageButton?>(R.id.timelapse_button)
                if (timelapseButton != null) {
                    active(timelapseButton, R.drawable.timelapse_idle)
                }

                if (abs(status.position - pStateManager.startPosition) <= 0.02f) {
                    val aToBSlideButton =
                        requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                    if (aToBSlideButton != null) {
                        active(aToBSlideButton, R.drawable.a_to_b_idle)
                    }
                } else {
                    val aToBSlideButton =
                        requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                    if (aToBSlideButton != null) {
                        active(aToBSlideButton, R.drawable.go_to_a_idle)
                    }
                }

                val slideButton = requireView().findViewById<ImageButton?>(R.id.slide_button)
                if (slideButton != null) {
                    active(slideButton, R.drawable.slide_idle)
                }

                if (abs(status.position - pStateManager.endPosition) <= 0.02f) {
                    val bToASlideButton =
                        requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                    if (bToASlideButton != null) {
                        active(bToASlideButton, R.drawable.b_to_a_idle)
                    }
                } else {
                    val bToASlideButton =
                        requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                    if (bToASlideButton != null) {
                        active(bToASlideButton, R.drawable.go_to_b_idle)
                    }
                }

                val stopMotionButton =
                    requireView().findViewById<ImageButton?>(R.id.stop_motion_button)
                if (stopMotionButton != null) {
                    active(stopMotionButton, R.drawable.stop_motion_idle)
                }
            } else if (state == SliderState.SliderState_Positioning) {
                // A positioning move that belongs to an A-to-B or plain slide shows the going-to-A
                // image. A RECALL_A from this screen shows go-to-A active. Otherwise the
                // idle-style image is chosen by distance to A.
                if ((lastActionCommand == SliderCommandType.A_TO_B_SLIDE || lastActionCommand == SliderCommandType.SLIDE) &&
                    lastAction == SliderAction.SliderAction_A_to_B
                ) {
                    val aToBSlideButton =
                        requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                    aToBSlideButton?.setImageResource(R.drawable.a_to_b_going_to_a)
                } else if (lastActionCommand == SliderCommandType.RECALL_A) {
                    val aToBSlideButton =
                        requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                    aToBSlideButton?.setImageResource(R.drawable.go_to_a_active)
                } else if (abs(status.position - pStateManager.startPosition) <= 0.02f) {
                    val aToBSlideButton =
                        requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                    aToBSlideButton?.setImageResource(R.drawable.a_to_b_idle)
                } else {
                    val aToBSlideButton =
                        requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                    aToBSlideButton?.setImageResource(R.drawable.go_to_a_idle)
                }

                val slideButton = requireView().findViewById<ImageButton?>(R.id.slide_button)
                // Shows the loop image only when both this screen's last command and the device's
                // reported action are the loop.
                slideButton?.setImageResource(
                    if (lastActionCommand == SliderCommandType.SLIDE_LOOP && lastAction == SliderAction.SliderAction_Loop) {
                        R.drawable.slide_loop
                    } else {
                        R.drawable.slide_idle
                    }
                )

                if ((lastActionCommand == SliderCommandType.B_TO_A_SLIDE || lastActionCommand == SliderCommandType.SLIDE) &&
                    lastAction == SliderAction.SliderAction_B_to_A
                ) {
                    val bToASlideButton =
                        requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                    bToASlideButton?.setImageResource(R.drawable.b_to_a_going_to_b)
                } else if (lastActionCommand == SliderCommandType.RECALL_B) {
                    val bToASlideButton =
                        requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                    bToASlideButton?.setImageResource(R.drawable.go_to_b_active)
                } else if (abs(status.position - pStateManager.endPosition) <= 0.02f) {
                    val bToASlideButton =
                        requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                    bToASlideButton?.setImageResource(R.drawable.b_to_a_idle)
                } else {
                    val bToASlideButton =
                        requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                    bToASlideButton?.setImageResource(R.drawable.go_to_b_idle)
                }
            } else if (state == SliderState.SliderState_Sliding) {
                val aToBSlideButton =
                    requireView().findViewById<ImageButton?>(R.id.a_to_b_slide_button)
                aToBSlideButton?.setImageResource(
                    if (lastAction == SliderAction.SliderAction_A_to_B) {
                        R.drawable.a_to_b_sliding
                    } else {
                        R.drawable.a_to_b_idle
                    }
                )

                val slideButton = requireView().findViewById<ImageButton?>(R.id.slide_button)
                slideButton?.setImageResource(
                    if (lastAction == SliderAction.SliderAction_Loop) {
                        R.drawable.slide_loop
                    } else {
                        R.drawable.slide_idle
                    }
                )

                val bToASlideButton =
                    requireView().findViewById<ImageButton?>(R.id.b_to_a_slide_button)
                bToASlideButton?.setImageResource(
                    if (lastAction == SliderAction.SliderAction_B_to_A) {
                        R.drawable.b_to_a_sliding
                    } else {
                        R.drawable.b_to_a_idle
                    }
                )
            } else if (state == SliderState.SliderState_RemoteSlide) {
                disableBottomButtons(pStateManager)
            } else if (state == SliderState.SliderState_Calibrating) {
                disableBottomButtons(pStateManager)
            } else if (state == SliderState.SliderState_Timelapsing || state == SliderState.SliderState_TimelapseWaiting) {
                disableBottomButtons(pStateManager)
            } else if (state == SliderState.SliderState_StopmotionRunning) {
                disableBottomButtons(pStateManager)
            }

            val minDist = pStateManager.minDistance
            val startPos = pStateManager.startPosition
            val endPos = pStateManager.endPosition
            val currentPos = status.position

            // Set A/B are usable only when idle or in a remote slide, and each is enabled only
            // under the same minDistance test its click handler applies. In every other state both
            // are disabled.
            if (state == SliderState.SliderState_Idle || state == SliderState.SliderState_RemoteSlide) {
                // A
                if (endPos - currentPos >= minDist
                ) {
                    val setAButton = requireView().findViewById<ImageButton?>(R.id.set_a_button)
                    if (setAButton != null) {
                        active(setAButton, R.drawable.set_a_idle)
                    }
                } else {
                    val setAButton = requireView().findViewById<ImageButton?>(R.id.set_a_button)
                    if (setAButton != null) {
                        inactive(setAButton, R.drawable.set_a_inactive)
                    }
                }

                // B
                if (currentPos - startPos >= minDist
                ) {
                    val setBButton = requireView().findViewById<ImageButton?>(R.id.set_b_button)
                    if (setBButton != null) {
                        active(setBButton, R.drawable.set_b_idle)
                    }
                } else {
                    val setBButton = requireView().findViewById<ImageButton?>(R.id.set_b_button)
                    if (setBButton != null) {
                        inactive(setBButton, R.drawable.set_b_inactive)
                    }
                }
            } else {
                val setAButton = requireView().findViewById<ImageButton?>(R.id.set_a_button)
                if (setAButton != null) {
                    inactive(setAButton, R.drawable.set_a_inactive)
                }

                val setBButton = requireView().findViewById<ImageButton?>(R.id.set_b_button)
                if (setBButton != null) {
                    inactive(setBButton, R.drawable.set_b_inactive)
                }
            }

            val positionBar = requireView().findViewById<PositionBar?>(R.id.position_bar)
            // Updates the bar with A, B and the live position; 200 is passed as the fourth
            // argument.
            positionBar?.setPositions(
                pStateManager.startPosition,
                pStateManager.endPosition,
                status.position,
                200
            )
        }
    }

    /**
     * Requires the host context to implement OnFragmentInteractionListener; any other host fails
     * at attach with a RuntimeException that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Shows the given image and disables the button, so presses are ignored until active is
     * called.
     */
    fun inactive(button: ImageButton, inactiveDrawableId: Int) {
        button.setImageResource(inactiveDrawableId)
        button.isEnabled = false
    }

    /**
     * Shows the given image and re-enables the button. Some callers pass an "inactive" image here,
     * so the image alone does not reflect whether the button is enabled.
     */
    fun active(button: ImageButton, activeDrawableId: Int) {
        button.setImageResource(activeDrawableId)
        button.isEnabled = true
    }
}
