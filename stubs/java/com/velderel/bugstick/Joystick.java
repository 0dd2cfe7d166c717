// Stand-in for the bugstick joystick library, which no registry here serves: a base circle
// with a stick circle on it. A touch reports onDown, then onDrag(degrees, offset) as the stick
// moves (0 degrees is right, counter-clockwise positive, 0..360; offset is 0..1 of the radius),
// and release reports onUp and puts the stick back in the centre.
// Layout attributes (R.styleable.Joystick):
//   motion_constraint: assumes attrs.xml gives the enum None = 0, Horizontal = 1, Vertical = 2;
//     Horizontal keeps the stick on the horizontal axis, Vertical on the vertical one.
//   radius: a dimension, how far the stick may travel (the base circle's radius); without it,
//     a third of the smaller side, so base and stick fit in the view.
//   force_square: measures the view as a square of its smaller side.
//   start_on_first_touch: the first touch point is where the stick starts from, instead of the
//     centre of the view.
package com.velderel.bugstick;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Joystick extends View {
    private static final int CONSTRAINT_NONE = 0;
    private static final int CONSTRAINT_HORIZONTAL = 1;
    private static final int CONSTRAINT_VERTICAL = 2;

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean forceSquare;
    private final int motionConstraint;
    private final float radius;
    private final boolean startOnFirstTouch;
    private JoystickListener listener;
    private float originX;
    private float originY;
    private float stickX;
    private float stickY;

    public Joystick(Context context) {
        this(context, null);
    }

    public Joystick(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Joystick);
        forceSquare = a.getBoolean(R.styleable.Joystick_force_square, false);
        motionConstraint = a.getInt(R.styleable.Joystick_motion_constraint, CONSTRAINT_NONE);
        radius = a.getDimension(R.styleable.Joystick_radius, 0f);
        startOnFirstTouch = a.getBoolean(R.styleable.Joystick_start_on_first_touch, false);
        a.recycle();
        basePaint.setColor(0xFFCCCCCC);
        stickPaint.setColor(0xFF555555);
    }

    public void setJoystickListener(JoystickListener listener) {
        this.listener = listener;
    }

    private float travel() {
        if (radius > 0f) {
            return radius;
        }
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (forceSquare) {
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float travel = travel();
        canvas.drawCircle(centreX, centreY, travel, basePaint);
        canvas.drawCircle(centreX + stickX, centreY + stickY, travel / 2f, stickPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (startOnFirstTouch) {
                    originX = event.getX();
                    originY = event.getY();
                } else {
                    originX = getWidth() / 2f;
                    originY = getHeight() / 2f;
                }
                if (listener != null) {
                    listener.onDown();
                }
                moveStick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveStick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stickX = 0f;
                stickY = 0f;
                invalidate();
                if (listener != null) {
                    listener.onUp();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveStick(float x, float y) {
        float dx = x - originX;
        float dy = y - originY;
        if (motionConstraint == CONSTRAINT_HORIZONTAL) {
            dy = 0f;
        } else if (motionConstraint == CONSTRAINT_VERTICAL) {
            dx = 0f;
        }
        float travel = travel();
        float distance = (float) Math.hypot(dx, dy);
        if (distance > travel) {
            dx = dx * travel / distance;
            dy = dy * travel / distance;
            distance = travel;
        }
        stickX = dx;
        stickY = dy;
        invalidate();
        if (listener != null) {
            float degrees = (float) Math.toDegrees(Math.atan2(-dy, dx));
            if (degrees < 0f) {
                degrees += 360f;
            }
            float offset = travel > 0f ? distance / travel : 0f;
            listener.onDrag(degrees, offset);
        }
    }
}
