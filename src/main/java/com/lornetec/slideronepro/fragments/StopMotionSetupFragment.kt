/*
 * Sets up a stop-motion run on the slider. It reads the shot count and fps from two edit fields
 * and passes them, together with the slide settings held in SliderStateManager, to
 * libSliderOnePro. That call fills the slide duration, pre and post delays and partial
 * percentages, which are shown on screen. An optional eight-point "motion warper" lets the user
 * shape the move with vertical sliders; their values go into the same calculation, set the labels
 * and are drawn as a connected line. The start button sends the current totalShotCount, fps,
 * warper values and direction to SliderBluetoothManager, so those fields are shared state between
 * the calculation and the command. onViewCreated must fill the view arrays before any warper
 * method runs.
 */
package com.lornetec.slideronepro.fragments

import android.content.Context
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
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.lornetec.slideronepro.R
import com.lornetec.slideronepro.SliderStateManager
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand
import com.lornetec.slideronepro.components.ExtendedEditText
import com.lornetec.slideronepro.components.VerticalSeekBar
import com.lornetec.slideronepro.lib.SliderAction
import com.lornetec.slideronepro.lib.libSliderOnePro

import java.util.Locale
import kotlin.math.max

class StopMotionSetupFragment : SliderFragment() {

    /**
     * Toggled by the info button to show or hide the warper info text.
     */
    private var isWarperInfoShowing = false
    /**
     * Both values are replaced in onViewCreated by parsing the edit fields, and each becomes 0
     * when parsing fails, so the default fps of 25 does not survive view creation.
     */
    private var totalShotCount = 0
    private var fps = 25

    /**
     * Index i in these three arrays and in motionWarperValues refers to the same warper point, so
     * all four must keep the same size of 8 that the loops below rely on.
     */
    private val warperSliders: Array<VerticalSeekBar?> = arrayOfNulls(8)
    private val warperTimeTexts: Array<TextView?> = arrayOfNulls(8)
    private val warperDurationTexts: Array<TextView?> = arrayOfNulls(8)

    private var isMotionWarperEnabled = false
    /**
     * Each entry is its slider's progress divided by 100, with a floor of 0.01. Enabling the
     * warper or pressing reset sets every entry back to 0.5.
     */
    private val motionWarperValues = FloatArray(8)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stop_motion_setup, container, false)
    }
    
    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION_SETUP

    override fun refresh() {
        // Currently nothing to refresh
    }
    
    /**
     * All lookups use this.view!!, which is the view just inflated by onCreateView, so it is
     * non-null here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        warperSliders[0] = this.view!!.findViewById(R.id.stop_motion_warper_slider1)
        warperSliders[1] = this.view!!.findViewById(R.id.stop_motion_warper_slider2)
        warperSliders[2] = this.view!!.findViewById(R.id.stop_motion_warper_slider3)
        warperSliders[3] = this.view!!.findViewById(R.id.stop_motion_warper_slider4)
        warperSliders[4] = this.view!!.findViewById(R.id.stop_motion_warper_slider5)
        warperSliders[5] = this.view!!.findViewById(R.id.stop_motion_warper_slider6)
        warperSliders[6] = this.view!!.findViewById(R.id.stop_motion_warper_slider7)
        warperSliders[7] = this.view!!.findViewById(R.id.stop_motion_warper_slider8)

        warperTimeTexts[0] = this.view!!.findViewById(R.id.stop_motion_warper_time_text1)
        warperTimeTexts[1] = this.view!!.findViewById(R.id.stop_motion_warper_time_text2)
        warperTimeTexts[2] = this.view!!.findViewById(R.id.stop_motion_warper_time_text3)
        warperTimeTexts[3] = this.view!!.findViewById(R.id.stop_motion_warper_time_text4)
        warperTimeTexts[4] = this.view!!.findViewById(R.id.stop_motion_warper_time_text5)
        warperTimeTexts[5] = this.view!!.findViewById(R.id.stop_motion_warper_time_text6)
        warperTimeTexts[6] = this.view!!.findViewById(R.id.stop_motion_warper_time_text7)
        warperTimeTexts[7] = this.view!!.findViewById(R.id.stop_motion_warper_time_text8)

        warperDurationTexts[0] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text1)
        warperDurationTexts[1] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text2)
        warperDurationTexts[2] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text3)
        warperDurationTexts[3] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text4)
        warperDurationTexts[4] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text5)
        warperDurationTexts[5] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text6)
        warperDurationTexts[6] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text7)
        warperDurationTexts[7] = this.view!!.findViewById(R.id.stop_motion_warper_duration_text8)

        // Each listener captures its own index i, so a slider only writes its own entry in
        // motionWarperValues.
        for (i in warperSliders.indices) {
            val slider = warperSliders[i]
            if (slider != null) {
                slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Progress is scaled and floored, so progress 50 gives 0.5 and progress 0
                        // gives 0.01 rather than 0. Every change reruns the native calculation and
                        // redraws the line. The listener ignores fromUser, so progress set from
                        // code takes the same path.
                        var progressf = progress.toFloat()
                        progressf = progressf / 100.0f
                        progressf = max(0.01f, progressf)
                        motionWarperValues[i] = progressf
                        adjustWarperTimeText()
                        drawLines()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })
            }
        }
        // Start with the warper disabled
        disableMotionWarper()

        // Read current photo count & fps
        try {
            // If the field is missing, et?.text is null and toString() yields "null". That string,
            // like empty or non-numeric text, makes parseInt throw, which sets the count to 0.
            val et = this.view!!.findViewById<ExtendedEditText>(R.id.stop_motion_setup_photo_count_edit)
            totalShotCount = Integer.parseInt(et?.text.toString().trim())
        } catch (e: NumberFormatException) {
            totalShotCount = 0
        }
        
        try {
            // Any parse failure sets fps to 0, and that 0 is then passed as the frame rate to the
            // calculation.
            val et = this.view!!.findViewById<ExtendedEditText>(R.id.stop_motion_setup_fps_edit)
            fps = Integer.parseInt(et?.text.toString().trim())
        } catch (e: NumberFormatException) {
            fps = 0
        }

        // Only the side effect matters here, updating the duration text; the returned data is
        // discarded.
        calculateStopMotionAndGetData()

        val activateWarperBtn = this.view!!.findViewById<ImageButton>(R.id.stop_motion_setup_activate_warper_button)
        activateWarperBtn?.setOnClickListener {
            enableMotionWarper()
        }

        val photoCountEt = this.view!!.findViewById<ExtendedEditText>(R.id.stop_motion_setup_photo_count_edit)
        // Focus-change listeners fire on both gaining and losing focus, so the value is re-parsed
        // and the totals recalculated each time the field is entered or left.
        photoCountEt?.setOnFocusChangeListener { _, _ ->
            try {
                val et = this.view!!.findViewById<ExtendedEditText>(R.id.stop_motion_setup_photo_count_edit)
                totalShotCount = Integer.parseInt(et.text.toString().trim())
            } catch (e: NumberFormatException) {
                totalShotCount = 0
            }
            calculateStopMotionAndGetData()
        }

        val fpsEt = this.view!!.findViewById<ExtendedEditText>(R.id.stop_motion_setup_fps_edit)
        // Besides recalculating, the parsed fps (0 on failure) is stored under "FPS" in the
        // "SETTINGS" preferences; apply() writes it asynchronously.
        fpsEt?.setOnFocusChangeListener { _, _ ->
            try {
                val et = this.view!!.findViewById<ExtendedEditText>(R.id.stop_motion_setup_fps_edit)
                fps = Integer.parseInt(et.text.toString().trim())
            } catch (e: NumberFormatException) {
                fps = 0
            }
            val editor = activity?.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)?.edit()
            editor?.putInt("FPS", fps)
            editor?.apply()
            calculateStopMotionAndGetData()
        }

        val startBtn = this.view!!.findViewById<ImageButton>(R.id.stop_motion_setup_start_button)
        // The command uses the values last parsed on focus change, so text typed into a field that
        // never lost focus is not included. The direction switch is read afresh: checked means B
        // to A.
        startBtn?.setOnClickListener {
            var slideBehaviour = SliderAction.SliderAction_A_to_B
            if (this.view!!.findViewById<SwitchCompat>(R.id.stop_motion_setup_slide_direction_switch) != null) {
                val switchState = this.view!!.findViewById<SwitchCompat>(R.id.stop_motion_setup_slide_direction_switch)
                slideBehaviour = if (switchState.isChecked) {
                    SliderAction.SliderAction_B_to_A
                } else {
                    SliderAction.SliderAction_A_to_B
                }
            }
            SliderBluetoothManager.addCommand(
                SliderCommand.startStopMotion(
                    fps,
                    motionWarperValues,
                    isMotionWarperEnabled,
                    totalShotCount,
                    slideBehaviour
                ), true
            )
        }

        val backBtn = this.view!!.findViewById<ImageButton>(R.id.stop_motion_setup_back_button)
        backBtn?.setOnClickListener {
            activity?.onBackPressed()
        }

        val resetSlidersBtn = this.view!!.findViewById<TextView>(R.id.stop_motion_warper_reset_sliders_text)
        resetSlidersBtn?.setOnClickListener {
            // Setting progress to 50 fires each slider's listener when the value changes, which
            // rewrites the same 0.5 and refreshes the labels and the line.
            motionWarperValues.fill(0.5f)
            for (i in warperSliders.indices) {
                val slider = warperSliders[i]
                slider?.progress = (motionWarperValues[i] * 100).toInt()
            }
        }
        // The underline flag is OR-ed into the existing flags, so the other paint flags are kept.
        resetSlidersBtn?.paintFlags = (resetSlidersBtn?.paintFlags ?: 0) or Paint.UNDERLINE_TEXT_FLAG

        val infoBtn = this.view!!.findViewById<ImageButton>(R.id.stop_motion_setup_warper_info_button)
        // Switches the info text between VISIBLE and INVISIBLE and keeps isWarperInfoShowing in
        // step with it.
        infoBtn?.setOnClickListener {
            if (isWarperInfoShowing) {
                this.view!!.findViewById<TextView>(R.id.stop_motion_warper_info_text)?.visibility = View.INVISIBLE
                isWarperInfoShowing = false
            } else {
                this.view!!.findViewById<TextView>(R.id.stop_motion_warper_info_text)?.visibility = View.VISIBLE
                isWarperInfoShowing = true
            }
        }
    }

    /**
     * A new bitmap the size of the image view is created on every call, and the path is drawn onto
     * it. The path has one segment per neighbouring pair of sliders, 7 for 8 sliders, joined at
     * thumb centres. A missing slider contributes the point (0,0).
     */
    private fun drawLines() {
        val lineImageView = view!!.findViewById<ImageView>(R.id.stop_motion_warper_line_imageview)
        
        lineImageView?.let { iv ->
            val paintBitmap = Bitmap.createBitmap(iv.width, iv.height, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(paintBitmap)
            iv.setImageBitmap(paintBitmap)

            val paint = Paint()
            paint.pathEffect = null
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)

            val path = Path()
            for (i in 0 until warperSliders.size - 1) {
                val s1 = warperSliders[i]
                val s2 = warperSliders[i + 1]

                val x1 = s1?.thumbCenterX ?: 0f
                val y1 = s1?.thumbCenterY ?: 0f
                val x2 = s2?.thumbCenterX ?: 0f
                val y2 = s2?.thumbCenterY ?: 0f

                path.moveTo(x1, y1)
                path.lineTo(x2, y2)
            }
            path.close()
            canvas.drawPath(path, paint)
        }
    }

    /**
     * The labels are built from a fresh native calculation. The first and last time labels are
     * fixed at "%0" and "%100". The six middle ones use partialPercentages[0..5], formatted with a
     * leading percent sign, so 0.25 shows as "%25".
     */
    private fun adjustWarperTimeText() {
        val data = calculateStopMotionAndGetData()

        for (i in warperTimeTexts.indices) {
            if (i == 0) {
                warperTimeTexts[i]?.text = "%0"
            } else if (i == warperTimeTexts.size - 1) {
                warperTimeTexts[i]?.text = "%100"
            } else {
                warperTimeTexts[i]?.text = String.format(java.util.Locale.ENGLISH, "%%%.0f", data.partialPercentages[i - 1] * 100)
            }
        }

        // The duration labels step by slideDuration/7. The first label adds the pre-delay and the
        // last subtracts the post-delay. For example, with slideDuration 14, preDelay 1 and
        // postDelay 1 the step is 2, giving 1.0, 2.0, 4.0 … 12.0, then 14 − 1 = 13.0 sec.
        var counter = 0f
        val durationTextAdd = data.slideDuration / (warperDurationTexts.size - 1)
        for (i in warperDurationTexts.indices) {
            if (i == 0) {
                warperDurationTexts[i]?.text = String.format(java.util.Locale.ENGLISH, "%.1fsec", data.preDelaySec + counter)
            } else if (i == warperDurationTexts.size - 1) {
                warperDurationTexts[i]?.text = String.format(java.util.Locale.ENGLISH, "%.1fsec", counter - data.postDelaySec)
            } else {
                warperDurationTexts[i]?.text = String.format(java.util.Locale.ENGLISH, "%.1fsec", counter)
            }
            counter += durationTextAdd
        }
    }

    /**
     * Hides both label rows, disables the sliders, shows the activation overlay and greys the
     * title. Clearing the flag means later calculations pass 0 for the warper.
     */
    private fun disableMotionWarper() {
        view!!.findViewById<LinearLayout>(R.id.stop_motion_warper_duration_texts_layout)?.visibility = View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.stop_motion_warper_time_texts_layout)?.visibility = View.INVISIBLE
        for (slider in warperSliders) {
            slider?.isEnabled = false
        }

        view!!.findViewById<LinearLayout>(R.id.stop_motion_setup_activate_warper_page)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.stop_motion_setup_motion_warper_title)?.setTextColor(getColor(R.color.inactive_tab_text))

        isMotionWarperEnabled = false
    }

    /**
     * The values are reset to 0.5 before the flag is set and the calculation runs, so a newly
     * enabled warper always starts from this midpoint. The slider positions themselves are not
     * changed here.
     */
    private fun enableMotionWarper() {
        motionWarperValues.fill(0.5f)

        view!!.findViewById<LinearLayout>(R.id.stop_motion_warper_duration_texts_layout)?.visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.stop_motion_warper_time_texts_layout)?.visibility = View.VISIBLE
        for (slider in warperSliders) {
            slider?.isEnabled = true
        }

        view!!.findViewById<LinearLayout>(R.id.stop_motion_setup_activate_warper_page)?.visibility = View.INVISIBLE

        // The title is built from two spans: "MOTION" in red and " WARPER" in grey.
        val warperTitleText = SpannableStringBuilder()
        val motionText = SpannableString("MOTION")
        val warperText = SpannableString(" WARPER")

        motionText.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, motionText.length, 0)
        warperText.setSpan(ForegroundColorSpan(getColor(R.color.gray)), 0, warperText.length, 0)

        warperTitleText.append(motionText)
        warperTitleText.append(warperText)

        view!!.findViewById<TextView>(R.id.stop_motion_setup_motion_warper_title)?.setText(warperTitleText, TextView.BufferType.SPANNABLE)

        // This must be set before adjustWarperTimeText, so that the calculation it triggers passes
        // 1 for the warper.
        isMotionWarperEnabled = true

        adjustWarperTimeText()
        drawLines()
    }

    /**
     * The native call returns its results through arrays. The one-element arrays act as
     * out-parameters and are unwrapped into StopMotionData. The view must exist, because the
     * switch lookup and the duration label use view!!.
     */
    private fun calculateStopMotionAndGetData(): StopMotionData {
        val tempPtr = ShortArray(256)
        val tempLen = ShortArray(1)

        val partialPercentages = FloatArray(8)
        val slideDuration = FloatArray(1)
        val preDelaySec = FloatArray(1)
        val postDelaySec = FloatArray(1)

        var slideBehaviour = SliderAction.SliderAction_A_to_B
        // This is the same switch rule as in the start button: checked means B to A, otherwise A
        // to B. A missing switch also gives A to B.
        if (view!!.findViewById<SwitchCompat>(R.id.stop_motion_setup_slide_direction_switch) != null) {
            val switchState = view!!.findViewById<SwitchCompat>(R.id.stop_motion_setup_slide_direction_switch)
            slideBehaviour = if (switchState.isChecked) {
                SliderAction.SliderAction_B_to_A
            } else {
                SliderAction.SliderAction_A_to_B
            }
        }

        // The inputs are the slide settings from SliderStateManager, the direction, fps as a
        // float, the warper flag as a short, and the eight warper values with their count.
        // partialPercentages, slideDuration, preDelaySec and postDelaySec are filled as outputs.
        libSliderOnePro.libSliderOnePro_calculateStopmotionParameters(
            tempPtr,
            tempLen,
            SliderStateManager.startPosition,
            SliderStateManager.endPosition,
            SliderStateManager.accelerationIn,
            SliderStateManager.accelerationOut,
            SliderStateManager.speed,
            SliderStateManager.idleStart,
            SliderStateManager.idleEnd,
            slideBehaviour,
            fps.toFloat(),
            if (isMotionWarperEnabled) 1.toShort() else 0.toShort(),
            motionWarperValues,
            motionWarperValues.size,
            partialPercentages,
            slideDuration,
            preDelaySec,
            postDelaySec,
            totalShotCount
        )

        // Unlike the warper labels, this text is formatted with the default locale, so the decimal
        // separator follows the device settings.
        view!!.findViewById<TextView>(R.id.stop_motion_setup_duration_seconds_text)?.text = String.format("%.1f sec at ", slideDuration[0])

        return StopMotionData(partialPercentages, slideDuration[0], preDelaySec[0], postDelaySec[0])
    }

    /**
     * Holds one calculation result. partialPercentages is the same array the native call filled,
     * not a copy.
     */
    private data class StopMotionData(
        val partialPercentages: FloatArray,
        val slideDuration: Float,
        val preDelaySec: Float,
        val postDelaySec: Float
    )

    /**
     * Returns 0, a fully transparent colour, when the fragment has no context, for example after
     * it is detached.
     */
    private fun getColor(resourceId: Int): Int {
        context?.let {
            return ContextCompat.getColor(it, resourceId)
        }
        return 0
    }
}
