/*
 * Draws a scaled thumb image centred under the finger while the view is pressed, and forwards
 * every touch event to an optional listener. onTouchEvent records the touch point and pressed
 * state on down or move, clears them on up or cancel, and requests a redraw. onDraw then reads
 * that shared state to decide whether and where to draw. The bitmap is decoded when the field is
 * initialised and shrunk to 45% by whichever constructor runs.
 */
package com.lornetec.slideronepro.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lornetec.slideronepro.R

class ManualSlideView : View {

    private var customOnTouchListener: CustomOnTouchListener? = null
    private var isPressing: Boolean = false
    /**
     * -1 marks that no touch is active; onDraw draws only when both coordinates are above -1.
     */
    private var touchX: Float = -1f
    private var touchY: Float = -1f
    /**
     * Decoded during field initialisation, before any constructor body runs; if decoding yields
     * null, the image is never drawn.
     */
    private var circleBitmap: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.thumbelips)

    constructor(context: Context) : super(context) {
        if(circleBitmap != null) {
            // Scales to 45% of the decoded size and truncates to Int, so a 200×100 image becomes
            // 90×45.
            circleBitmap = Bitmap.createScaledBitmap(circleBitmap,
                    (circleBitmap!!.width * 0.45F).toInt(),
                    (circleBitmap!!.height * 0.45F).toInt(), false)
        }
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if(circleBitmap != null) {
            circleBitmap = Bitmap.createScaledBitmap(circleBitmap,
                    (circleBitmap!!.width * 0.45F).toInt(),
                    (circleBitmap!!.height * 0.45F).toInt(), false)
        }
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if(circleBitmap != null) {
            circleBitmap = Bitmap.createScaledBitmap(circleBitmap,
                    (circleBitmap!!.width * 0.45F).toInt(),
                    (circleBitmap!!.height * 0.45F).toInt(), false)
        }
    }

    fun setCustomOnTouchListener(listener: CustomOnTouchListener?) {
        customOnTouchListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        if(circleBitmap != null && isPressing && touchX > -1 && touchY > -1) {
            // Subtracting half the bitmap size centres the image on the touch point: a 90×45
            // bitmap touched at (300, 200) is drawn from (255, 177.5).
            canvas.drawBitmap(circleBitmap, touchX - (circleBitmap!!.width / 2F),
                    touchY - (circleBitmap!!.height / 2F), null)
        }

        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                isPressing = true
                touchX = event.x
                touchY = event.y
                invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isPressing = false
                touchX = -1f
                touchY = -1f
                invalidate()
            }
        }

        // The listener runs after the view's own state update, for every action, including ones
        // not matched above.
        if(customOnTouchListener != null)
            customOnTouchListener!!.onTouch(this, event)

        // Returning true consumes the down event, so this view keeps receiving the rest of the
        // gesture.
        return true
    }

    interface CustomOnTouchListener {
        fun onTouch(view: View, event: MotionEvent)
    }

}
