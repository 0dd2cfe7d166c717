/*
 * Turns a horizontal AppCompatSeekBar into a vertical one by swapping width and height in
 * measurement and size changes, and rotating the canvas before the base class draws. Touches map y
 * to progress, with the maximum at the top. A press is consumed only when it lands on the thumb's
 * current rectangle; under normal event dispatch, the rest of a missed gesture is then not
 * delivered. thumbCenterY and thumbRectRelativeToSelf derive the thumb's place from progress and
 * max. After each progress change, onSizeChanged is called again so the rotated base class
 * repositions the thumb.
 */
package com.lornetec.slideronepro.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

class VerticalSeekBar: AppCompatSeekBar {

    /**
     * Adding the view's x puts this value in parent coordinates, whereas thumbCenterY is relative
     * to the view itself.
     */
    val thumbCenterX: Float get() = x + width / 2f
    val thumbCenterY: Float get() {
        val thumbHeightHalf = thumb.bounds.height() / 2f
        val actualTrackHeight = height - 2 * thumbHeightHalf
        // Progress is counted from the top down: with max 100 and progress 25 the portion is 0.75,
        // so on a 300 px view with a 40 px thumb the centre is 20 + 260 × 0.75 = 215.
        val progressPortion = (max - progress).toFloat() / max.toFloat()
        val positionFromTop = actualTrackHeight * progressPortion
        return thumbHeightHalf + positionFromTop
    }

    val thumbRectRelativeToSelf: RectF
        get() {
            // The rectangle spans the full width less a 2 dp margin, covers the thumb's height
            // around its centre, and adds an extra 1 dp at the bottom.
            val margin = dptopx(2F)
            val thumbRect = RectF(0F,
                    thumbCenterY - thumb.bounds.height() / 2.toFloat(),
                    width.toFloat() - margin,
                    thumbCenterY + thumb.bounds.height() / 2.toFloat() + margin / 2
            )

            return thumbRect
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // The bar is drawn rotated, so width and height are swapped
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        // The base class measures with the specs swapped, and its result is swapped back to match
        // the vertical orientation.
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Passing the current size, which the override hands to the base class swapped, makes it
        // lay out the thumb for the new progress.
        onSizeChanged(width, height, 0, 0)
    }

    // Draw the horizontal seek bar rotated by -90 degrees
    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90F)
        // After the -90° rotation, shifting by the view height brings the drawing back into the
        // visible area.
        canvas.translate(-height.toFloat(), 0F)
        super.onDraw(canvas)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if(enabled) {
            // mutate keeps this alpha change from reaching other drawables that share the same
            // state; alpha 0 hides the thumb while the bar is disabled.
            thumb?.mutate()?.alpha = 255
        } else {
            thumb?.mutate()?.alpha = 0
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var wasHandled = false

        if(isEnabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (thumbRectRelativeToSelf.contains(event.x, event.y)) {
                        // y maps inversely to progress: with max 100 on a 300 px view, a touch at
                        // y 75 gives 100 - 25 = 75.
                        progress = max - (max * event.y / height).toInt()
                        onSizeChanged(width, height, 0, 0)
                        wasHandled = true
                    }
                }

                // Moves and releases update progress without the thumb-rectangle check, so a drag
                // can continue off the thumb.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    progress = max - (max * event.y / height).toInt()
                    onSizeChanged(width, height, 0, 0)
                    wasHandled = true
                }

                else -> wasHandled = true
            }
        }

        // A disabled bar returns false for every event.
        return wasHandled
    }

    private fun dptopx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

}
