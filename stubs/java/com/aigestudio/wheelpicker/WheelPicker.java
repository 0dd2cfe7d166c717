// Stand-in for the aigestudio wheel picker library, which no registry here serves: a plain
// vertical list that shows visibleItemCount rows of its data as text, the selected item in the
// middle row in the selected colour, with indicator lines around that row when enabled. A
// vertical drag moves the selection a row per row height; when the drag ends on another item,
// OnItemSelectedListener hears it. setSelectedItemPosition moves the selection without
// reporting. Curved and atmospheric are only stored.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint();
    private List<?> data = new ArrayList<>();
    private int position;
    private int visibleItemCount = 5;
    private boolean curved;
    private boolean atmospheric;
    private boolean indicator;
    private int indicatorColor = 0xFF555555;
    private int indicatorSize = 1;
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = 0xFF000000;
    private OnItemSelectedListener listener;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
        position = clampPosition(position);
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return position;
    }

    public void setSelectedItemPosition(int position) {
        this.position = clampPosition(position);
        invalidate();
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public boolean isAtmospheric() {
        return atmospheric;
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    private int clampPosition(int value) {
        return Math.max(0, Math.min(value, data.size() - 1));
    }

    private float rowHeight() {
        return getHeight() / (float) visibleItemCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0f;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest + textPaint.getTextSize()) + getPaddingLeft()
                + getPaddingRight();
        int height = (int) Math.ceil(textPaint.getTextSize() * 1.5f * visibleItemCount)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        int middleRow = visibleItemCount / 2;
        float centreX = getWidth() / 2f;
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int row = 0; row < visibleItemCount; row++) {
            int item = position - middleRow + row;
            if (item < 0 || item >= data.size()) {
                continue;
            }
            textPaint.setColor(item == position ? selectedItemTextColor : itemTextColor);
            float y = row * rowHeight + rowHeight / 2f + textOffset;
            canvas.drawText(String.valueOf(data.get(item)), centreX, y, textPaint);
        }
        if (indicator) {
            indicatorPaint.setColor(indicatorColor);
            indicatorPaint.setStrokeWidth(indicatorSize);
            float top = middleRow * rowHeight;
            float bottom = top + rowHeight;
            canvas.drawLine(0f, top, getWidth(), top, indicatorPaint);
            canvas.drawLine(0f, bottom, getWidth(), bottom, indicatorPaint);
        }
    }

    /**
     * A drag moves the selection by whole rows and reports the change at once on release. The
     * library instead flings with the release speed and reports only after the scroll settles.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = position;
                return true;
            case MotionEvent.ACTION_MOVE:
                int rows = Math.round((downY - event.getY()) / rowHeight());
                int newPosition = clampPosition(downPosition + rows);
                if (newPosition != position) {
                    position = newPosition;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (position != downPosition && listener != null) {
                    listener.onItemSelected(this, data.get(position), position);
                }
                return true;
            default:
                return true;
        }
    }
}
