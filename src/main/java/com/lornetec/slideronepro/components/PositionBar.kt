/*
 * Shows a range between two normalised positions, A and B, as a progress strip, with a camera icon
 * that slides to a third normalised position. setPositions clamps the values into 0..1 and keeps A
 * not above B. It then calls update, which turns the values into pixel widths and margins measured
 * from the inflated child views. update also animates the icon from its previous pixel location to
 * the new one. lastCameraLocation carries that location between calls, so each animation starts
 * where the last one ended.
 */
package com.lornetec.slideronepro.components

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lornetec.slideronepro.R

class PositionBar: LinearLayout {

    private var positionA: Float = 0.00f
    private var positionB: Float = 1.00f
    private var cameraPosition: Float = 0.50f
    /**
     * -1 means no location has been recorded yet; the first update then animates from the target
     * to itself.
     */
    private var lastCameraLocation: Int = -1

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_position_bar, this)
        // Before the first layout, the child widths read by update are 0, so this call computes
        // every pixel value as 0 and records 0 as the icon's last location.
        setPositions(0.00f, 1.00f, 0.50f, 150)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        inflate(context, R.layout.component_position_bar, this)
        setPositions(0.00f, 1.00f, 0.50f, 150)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        inflate(context, R.layout.component_position_bar, this)
        setPositions(0.00f, 1.00f, 0.50f, 150)
    }

    /**
     * Order matters: A is clamped against the current B, then B against the new A, and update runs
     * last so it uses the clamped values.
     */
    fun setPositions(positionA: Float, positionB: Float, cameraPosition: Float, updateDuration: Int) {
        this.setPositionA(positionA)
        this.setPositionB(positionB)
        this.setCameraPosition(cameraPosition)
        this.update(updateDuration)
    }

    private fun setPositionA(positionA: Float) {
        this.positionA = positionA

        if(positionA < 0)
            this.positionA = 0.00f

        // Example: with B at 0.6, an A of 0.8 is stored as 0.6; an A below 0 is stored as 0.
        if(positionA > this.positionB)
            this.positionA = this.positionB
    }

    private fun setPositionB(positionB: Float) {
        this.positionB = positionB

        if(positionB > 1)
            this.positionB = 1.00f

        // Example: with A at 0.3, a B of 0.1 becomes 0.3, so B never ends below A; a B above 1
        // becomes 1.
        if(this.positionA > positionB)
            this.positionB = this.positionA
    }

    private fun setCameraPosition(cameraPosition: Float) {
        this.cameraPosition = cameraPosition

        if(cameraPosition < 0)
            this.cameraPosition = 0.00f

        if(cameraPosition > 1)
            this.cameraPosition = 1.00f
    }

    private fun update(duration: Int) {
        val textAWidth = findViewById<TextView>(R.id.position_bar_text_a)?.width ?: 0
        val textWidthCombined = textAWidth + (findViewById<TextView>(R.id.position_bar_text_b)?.width ?: 0)
        // The track width left for the strip is the bar layout's width minus both labels.
        val progressMaxWidth = ((findViewById<ConstraintLayout>(R.id.position_bar_bar_layout)?.width ?: 0) - textWidthCombined)

        // Worked example: a 400 px track with A 0.25 and B 0.75 gives a 200 px strip with a 100 px
        // left margin and a right margin of 400 - 300 = 100 px.
        val progressWidth = (progressMaxWidth * (this.positionB - this.positionA)).toInt()
        val layoutStartPosition = (this.positionA * progressMaxWidth).toInt()
        val layoutEndPosition = (this.positionB * progressMaxWidth).toInt()
        val cameraIconWidth = findViewById<ImageView>(R.id.position_bar_camera_icon)?.width ?: 0
        // The icon's x centres it over the camera position, shifted right by label A's width:
        // label 40 px, icon 20 px, track 400 px and camera 0.5 give -10 + 40 + 200 = 230.
        val cameraIconAnimStartLocation = (-cameraIconWidth / 2F + (findViewById<TextView>(R.id.position_bar_text_a)?.width ?: 0) + (this.cameraPosition * progressMaxWidth)).toInt()

        val positionLayoutParams = LinearLayout.LayoutParams(progressWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        positionLayoutParams.gravity = Gravity.CENTER_VERTICAL
        positionLayoutParams.setMargins(layoutStartPosition, 0, progressMaxWidth - layoutEndPosition, 0)

        findViewById<ImageView>(R.id.position_bar_progress)?.layoutParams = positionLayoutParams

        if(lastCameraLocation == -1) {
            lastCameraLocation = cameraIconAnimStartLocation
        }

        // Moves along x only, from the previous absolute pixel location to the new one.
        val translateAnimation = TranslateAnimation(Animation.ABSOLUTE, lastCameraLocation.toFloat(), Animation.ABSOLUTE, cameraIconAnimStartLocation.toFloat(), Animation.ABSOLUTE, 0f,Animation.ABSOLUTE,0f)
        translateAnimation.duration = duration.toLong()
        translateAnimation.interpolator = LinearInterpolator()
        // A view animation does not move the view itself, so fillAfter is what keeps the icon
        // shown at the end location.
        translateAnimation.fillAfter = true

        findViewById<ImageView>(R.id.position_bar_camera_icon)?.startAnimation(translateAnimation)

        lastCameraLocation = cameraIconAnimStartLocation
    }

}
