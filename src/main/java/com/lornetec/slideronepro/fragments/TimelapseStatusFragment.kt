/*
 * Shows the progress of a running timelapse from the shared status in SliderStateManager, and
 * offers a two-tap abort. refresh reads that status, works out elapsed minutes from the wall clock
 * against the start epoch, and passes frame counts and elapsed and remaining minutes to setters.
 * Those setters write into the views of the inflated layout. The abort button arms on the first
 * tap, posts a 3-second disarm on abortHandler, and sends STOP to the host listener on a second
 * tap. The setters dereference view with !!, so they need a created view.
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
import com.lornetec.slideronepro.lib.TimelapseStatus
import com.lornetec.slideronepro.listeners.OnFragmentInteractionListener
import java.util.Locale

class TimelapseStatusFragment : SliderFragment() {
    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_STATUS
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Frames per second of the output video, used to turn a shot count into footage seconds;
     * onViewCreated replaces it from settings.
     */
    var fps = 25
    /**
     * True while the abort is armed; cleared by the delayed disarm or by onDestroyView.
     */
    private var abortClicked = false
    val abortHandler: Handler = Handler()
    /**
     * Does nothing while no timelapse status is known.
     */
    override fun refresh() {
        val status: TimelapseStatus?  = SliderStateManager.timelapseStatus
        if (status != null) {
            // Whole seconds, the same unit the elapsed and remaining maths uses for
            // startTimeEpoch.
            val currentTime: Long = (System.currentTimeMillis() / 1000)
            // Integer division truncates, e.g. 150 s since start gives 2 minutes.
            val elapsedMin = (currentTime - status.startTimeEpoch) / 60
            setCurrentFrame(status.shotCounterUntil, status.shotCounterTotalPlanned, status.startTimeEpoch, status.howLongAreWeHereForSec, status.postponeTimeSec)
            setElapsedMinutes(elapsedMin)
            // Planned run plus postponement, in minutes, less elapsed time, rounded. For example,
            // 3600 s + 120 s gives 62.0, and 62.0 − 2 = 60. This goes negative once the planned
            // end has passed.
            val rem = Math.round(((status.howLongAreWeHereForSec + status.postponeTimeSec) / 60.0) - elapsedMin)
            setRemainingMinutes(rem)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timelapse_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // A missing FPS key falls back to 25.
            fps = it.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("FPS", 25)
        }
        val fpsText: TextView? = this.view!!.findViewById(R.id.timelapse_fps_value)
        fpsText?.text = String.format(Locale.ENGLISH, "%d", fps)
        val abortButton: ImageButton? = this.view!!.findViewById(R.id.timelapse_abort)
        // First tap arms the abort; a second tap within 3 seconds stops the timelapse.
        abortButton?.setOnClickListener {
            // Second tap while armed: the pending disarm is cancelled, so the armed state stays in
            // place after STOP is sent.
            if (abortClicked) {
                abortHandler.removeCallbacksAndMessages(null)
                if (mListener != null) {
                    mListener!!.onFragmentInteraction(SliderFragmentCommand.STOP)
                }
            } else {
                abortClicked = true
                abortHandler.postDelayed({
                    abortClicked = false
                    updateAbortButton()
                }, 3000)
            }
            // Runs after either branch, so the first tap switches the image to the confirm state
            // at once.
            updateAbortButton()
        }

    }

    private fun setCurrentFrame(current: Long, of: Long, start: Long, toEnd: Long, postpone: Long) {
        val fraction = (current.toDouble() / of)
        val currentFrameText: TextView? = view!!.findViewById(R.id.timelapse_frame_current)

        currentFrameText?.text = String.format(Locale.ENGLISH, "%d", current)
        val progressText: TextView? = view!!.findViewById(R.id.timelapse_progress_text)


        // For example, 120 of 480 shots gives 25%.
        progressText?.text = String.format(Locale.ENGLISH, "%.0f%%", 100 * fraction)
        val ofFrameText: TextView? = view!!.findViewById(R.id.timelapse_frame_total)
        ofFrameText?.text = String.format(Locale.ENGLISH, " / %d", of)
        val duration: TextView? = view!!.findViewById(R.id.timelapse_duration_value)
        // For example, 120 shots at 25 fps gives 4.8 sec of footage.
        duration?.text = String.format(Locale.ENGLISH, "%.1f sec", current.toFloat() / fps)
        // Width 0 with a weight equal to the fraction lets the LinearLayout size the bar. Its
        // share of the row depends on the weights of the other children in that row.
        val param = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        param.weight = fraction.toFloat()
        val progressImage: ImageView? = view!!.findViewById(R.id.timelapse_progress)
        progressImage?.layoutParams = param

    }

    /**
     * Splits total minutes into minutes, hours and days. For example, 1565 gives 05 min, 02 hours
     * and 01 days.
     */
    private fun setElapsedMinutes(min: Long) {
        val minutesText: TextView? = view!!.findViewById(R.id.time_elapsed_minutes)
        minutesText?.text = String.format(Locale.ENGLISH, "%02d min", min % 60)
        val hoursText: TextView? = view!!.findViewById(R.id.time_elapsed_hours)
        hoursText?.text = String.format(Locale.ENGLISH, "%02d hours", (min / 60) % 24)
        val daysText: TextView? = view!!.findViewById(R.id.time_elapsed_days)
        daysText?.text = String.format(Locale.ENGLISH, "%02d days", ((min / 60) / 24))
    }

    private fun setRemainingMinutes(min: Long) {
        val minutesText: TextView? = view!!.findViewById(R.id.time_remaining_minutes)
        minutesText?.text = String.format(Locale.ENGLISH, "%02d min", min % 60)
        val hoursText: TextView? = view!!.findViewById(R.id.time_remaining_hours)
        hoursText?.text = String.format(Locale.ENGLISH, "%02d hours", (min / 60) % 24)
        val daysText: TextView? = view!!.findViewById(R.id.time_remaining_days)
        daysText?.text = String.format(Locale.ENGLISH, "%02d days", (min / 60) / 24)
    }

    /**
     * Picks the confirm image while armed and the normal abort image otherwise.
     */
    fun updateAbortButton() {
        if (abortClicked) {
            val abortButton: ImageButton? = view!!.findViewById(R.id.timelapse_abort)
            abortButton?.setImageResource(R.drawable.sure)
        } else {
            val abortButton: ImageButton? = view!!.findViewById(R.id.timelapse_abort)
            abortButton?.setImageResource(R.drawable.abort)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a STOP request is not sent once the fragment has left its host.
        mListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending disarm would otherwise reach the destroyed view.
        abortHandler.removeCallbacksAndMessages(null)
        abortClicked = false
    }

}
