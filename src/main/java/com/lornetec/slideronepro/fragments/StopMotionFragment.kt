/*
 * Shows a running stop-motion session and lets the user capture frames or abort it over the
 * slider's Bluetooth link. refresh() reads the shared SliderStateManager snapshot, enables the two
 * capture buttons only while the state is StopmotionRunning, and passes the StopmotionStatus to
 * updateUI for the counters, duration and progress bar. Capture-and-next and abort each need two
 * taps, tracked in nextClicked and abortClicked. A Handler disarms the abort after three seconds,
 * and onDestroyView clears it. The host must implement OnFragmentInteractionListener, which
 * receives the STOP command.
 */
package com.lornetec.slideronepro.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lornetec.slideronepro.R
import com.lornetec.slideronepro.SliderFragmentCommand
import com.lornetec.slideronepro.SliderStateManager
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.lib.SliderState
import com.lornetec.slideronepro.lib.SliderStatus
import com.lornetec.slideronepro.lib.StopmotionStatus
import com.lornetec.slideronepro.listeners.OnFragmentInteractionListener
import java.util.Locale

class StopMotionFragment : SliderFragment() {
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * True between the first capture-next tap and either the confirming tap or a capture-stay tap;
     * refresh() reads it so it does not overwrite the confirm image with the active one.
     */
    private var nextClicked = false
    private var abortClicked = false
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the
     * delayed disarm runs on that thread.
     */
    private val abortHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stop_motion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // "Capture and go next" needs a second tap to confirm
        requireView().findViewById<ImageButton>(R.id.capture_next_button)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(it: View) {

                    // On the confirming tap, both buttons are disabled. Because nextClicked is now
                    // false, the next refresh() that sees StopmotionRunning enables them again.
                    if (nextClicked) {
                        nextClicked = false


                        SliderBluetoothManager.addCommand(
                            SliderCommand.captureAndGoNext(),
                            false
                        )

                        requireView().findViewById<ImageButton>(R.id.capture_stay_button)?.let {
                            inactive(it, R.drawable.capture_stay_inactive)
                        }

                        requireView().findViewById<ImageButton>(R.id.capture_next_button)?.let {
                            inactive(it, R.drawable.capture_next_inactive)
                        }
                    }
                    else {
                        // The first tap only arms the button and shows the confirm image. There is
                        // no timeout, so it stays armed until confirmed or until capture-stay is
                        // tapped.
                        nextClicked = true
                        requireView().findViewById<ImageButton>(R.id.capture_next_button)?.setImageResource(
                            R.drawable.capture_next_sure
                        )
                    }
                }
            }
        )

        requireView().findViewById<ImageButton>(R.id.capture_stay_button)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(it: View) {

                    // Capture-stay is sent at once, with no confirmation step.
                    SliderBluetoothManager.addCommand(
                        SliderCommand.captureAndStay(),
                        false
                    )

                    // Cancels any armed capture-next so a later single tap cannot send
                    // captureAndGoNext by mistake.
                    nextClicked = false
                    requireView().findViewById<ImageButton>(R.id.capture_next_button)?.setImageResource(R.drawable.capture_next_active)
                }
            }
        )

        // Abort needs a second tap within 3 seconds to confirm
        requireView().findViewById<ImageButton>(R.id.stop_motion_abort)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(it: View) {

                if (abortClicked) {
                    // Cancels the pending disarm so it cannot fire after STOP has been requested.
                    abortHandler.removeCallbacksAndMessages(null);


                    mListener?.onFragmentInteraction(
                        SliderFragmentCommand.STOP
                    )

                }
                else {
                    abortClicked = true
                    // Arms for 3000 ms. If no second tap comes, the posted runnable clears the
                    // flag and restores the abort image.
                    abortHandler.postDelayed(
                        {
                            abortClicked = false
                            updateAbortButton()
                        },
                        3000
                    )
                }
                // Runs in both branches, so the image follows the flag at once.
                updateAbortButton()
            }
        })

    }

    /**
     * Uses requireView(), which throws if the view is gone; this is why the delayed callback is
     * removed in onDestroyView.
     */
    fun updateAbortButton() {
        if (abortClicked) {
            requireView().findViewById<ImageButton>(R.id.stop_motion_abort)?.setImageResource(
                R.drawable.sure
            )
        }
        else {
            requireView().findViewById<ImageButton>(R.id.stop_motion_abort)?.setImageResource(
                R.drawable.abort
            )
        }
    }


    /**
     * Example: fps 25, shotCounterUntil 50 and shotCounterTotalPlanned 200 show "25", "50", " /
     * 200", "2.0 sec" and "PROGRESS: %25", and give the bar a weight of 0.25.
     */
    private fun updateUI(stopmotionStatus: StopmotionStatus) {

        requireView().findViewById<TextView>(R.id.stop_motion_fps_value)?.run{
            text = String.format(Locale.ENGLISH, "%.0f", stopmotionStatus.fps)
        }

        requireView().findViewById<TextView>(R.id.stop_motion_frame_current)?.run {
            text = String.format(Locale.ENGLISH,"%d",stopmotionStatus.shotCounterUntil)
        }

        requireView().findViewById<TextView>(R.id.stop_motion_frame_total)?.run {
            text = String.format(Locale.ENGLISH, " / %d",stopmotionStatus.shotCounterTotalPlanned)
        }

        // Double division does not throw, so an fps of zero yields Infinity or NaN in the text.
        val videoDuration = stopmotionStatus.shotCounterUntil.toDouble() / stopmotionStatus.fps
        requireView().findViewById<TextView>(R.id.stop_motion_duration_value)?.run {
            text = String.format(Locale.ENGLISH, "%.1f sec", videoDuration)
        }

        val progress: Double = stopmotionStatus.shotCounterUntil.toDouble() / stopmotionStatus.shotCounterTotalPlanned.toDouble()
        requireView().findViewById<TextView>(R.id.stop_motion_progress_text)?.run {
            // "%%" prints a literal percent sign before the number.
            text = String.format(Locale.ENGLISH, "PROGRESS: %%%d", (100 * progress).toInt())
        }

        // A zero width lets the weight set the bar's width, as a share of the parent
        // LinearLayout's weight sum or its siblings' weights.
        val progressImageLayoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        progressImageLayoutParams.weight = progress.toFloat()
        requireView().findViewById<ImageView>(R.id.stop_motion_progress)?.run {
            layoutParams = progressImageLayoutParams
        }

    }

    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION

    /**
     * Each part is skipped when its snapshot in SliderStateManager is null.
     */
    override fun refresh() {
        val status: SliderStatus? = SliderStateManager.sliderStatus
        val stopMotionStatus: StopmotionStatus? = SliderStateManager.stopMotionStatus

        status?.let {
            when (it.state) {
                SliderState.SliderState_StopmotionRunning -> {
                    // Keeps the confirm image while capture-next is armed.
                    if (!nextClicked) {
                        requireView().findViewById<ImageButton>(R.id.capture_next_button)?.let {
                            active(it, R.drawable.capture_next_active)
                        }
                    }
                    requireView().findViewById<ImageButton>(R.id.capture_stay_button)?.let {
                        active(it, R.drawable.capture_stay_active)
                    }
                }
                else -> {
                    // Any state other than StopmotionRunning disables both capture buttons.
                    requireView().findViewById<ImageButton>(R.id.capture_stay_button)?.let {
                        inactive(it, R.drawable.capture_stay_inactive)
                    }
                    requireView().findViewById<ImageButton>(R.id.capture_next_button)?.let {
                        inactive(it, R.drawable.capture_next_inactive)
                    }
                }
            }
        }
        stopMotionStatus?.let {
            updateUI(it)
        }
    }

    override fun onAttach(context : Context) {
        super.onAttach(context)
        // Fails fast when the host cannot receive the STOP interaction.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending disarm would otherwise reach the destroyed view.
        abortHandler.removeCallbacksAndMessages(null)
        // A recreated view starts with the abort button disarmed.
        abortClicked = false
    }

    /**
     * Disables clicks as well as swapping the image, so taps on a greyed-out button send nothing.
     */
    fun inactive(button: ImageButton, inactiveDrawableId: Int) {
        button.setImageResource(inactiveDrawableId)
        button.isEnabled = false
    }

    fun active(button: ImageButton, activeDrawableId: Int) {
        button.setImageResource(activeDrawableId)
        button.isEnabled = true
    }
}
