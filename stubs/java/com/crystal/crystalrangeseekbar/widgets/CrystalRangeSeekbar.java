// Stand-in for the crystal range seek bar library, which no registry here serves: a track with
// two thumbs between a min and a max value (0..100 until setMinValue/setMaxValue). Each setter
// takes effect at once (there is no apply step) and only redraws. Dragging a thumb reports
// valueChanged(min, max) as Floats; the left thumb never passes the right one.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private int draggedThumb = THUMB_NONE;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12f * density;
        trackPaint.setColor(0xFFCCCCCC);
        trackPaint.setStrokeWidth(4f * density);
        rangePaint.setColor(0xFF555555);
        rangePaint.setStrokeWidth(4f * density);
    }

    /**
     * Registering a listener reports nothing in this stub, unlike the library, whose setter at
     * once calls valueChanged with the current selection when the listener is not null.
     */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    public void setMinValue(float value) {
        minValue = value;
        selectedMin = Math.max(selectedMin, value);
        selectedMax = Math.max(selectedMax, value);
        invalidate();
    }

    public void setMaxValue(float value) {
        maxValue = value;
        selectedMin = Math.min(selectedMin, value);
        selectedMax = Math.min(selectedMax, value);
        invalidate();
    }

    public void setMinStartValue(float value) {
        selectedMin = Math.max(minValue, Math.min(value, selectedMax));
        invalidate();
    }

    public void setMaxStartValue(float value) {
        selectedMax = Math.min(maxValue, Math.max(value, selectedMin));
        invalidate();
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float fraction = maxValue > minValue ? (value - minValue) / (maxValue - minValue) : 0f;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    private float valueAt(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0f ? (x - trackLeft()) / width : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return minValue + fraction * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2f * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = xOf(selectedMin);
        float maxX = xOf(selectedMax);
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, rangePaint);
        canvas.drawCircle(maxX, y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - xOf(selectedMin));
                float toMax = Math.abs(x - xOf(selectedMax));
                if (toMin < toMax || (toMin == toMax && x < xOf(selectedMin))) {
                    draggedThumb = THUMB_MIN;
                } else {
                    draggedThumb = THUMB_MAX;
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = THUMB_NONE;
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        float value = valueAt(x);
        if (draggedThumb == THUMB_MIN) {
            selectedMin = Math.min(value, selectedMax);
        } else if (draggedThumb == THUMB_MAX) {
            selectedMax = Math.max(value, selectedMin);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }
}
