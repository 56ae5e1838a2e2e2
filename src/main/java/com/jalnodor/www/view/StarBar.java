package com.jalnodor.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars; touching or dragging sets the mark (0 to 5) from the left edge to the finger.
 * With setIntegerMark(true) the mark rounds up to whole stars.
 */
public class StarBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float mark;
    private boolean integerMark;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public float getStarMark() {
        return mark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * 5, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float m = Math.max(0, Math.min(5, event.getX() * 5 / getWidth()));
        mark = integerMark ? (float) Math.ceil(m) : m;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f;
        float r = Math.min(cell, getHeight()) * 0.45f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Points alternate between the outer radius and 0.4 of it, starting at the top.
            double a = Math.PI * i / 5 - Math.PI / 2;
            float len = i % 2 == 0 ? r : r * 0.4f;
            float x = (float) (Math.cos(a) * len), y = (float) (Math.sin(a) * len);
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate(cell * i + cell / 2, getHeight() / 2f);
            paint.setColor(Color.LTGRAY);
            canvas.drawPath(star, paint);
            // The lit part covers the share of this star that the mark reaches.
            canvas.clipRect(-r, -r, -r + 2 * r * Math.max(0, Math.min(1, mark - i)), r);
            paint.setColor(Color.rgb(0xFF, 0xB4, 0x00));
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }
}
