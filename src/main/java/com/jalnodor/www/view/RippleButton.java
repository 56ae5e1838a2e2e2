/*
 * Text button that draws a ripple. On touch down it records the point and computes the growth
 * steps, then onDraw redraws every animation frame. Each frame it shades the button and grows a
 * translucent circle that drifts toward the center. Release speeds the spread and ends the
 * shading, and clicks fire after a short delay.
 */
package com.jalnodor.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class RippleButton extends TextView {

    private float mStepOriginX;//画布圆圆心每次同时扩大点击点位置到圆心的长度
    private float mStepOriginY;
    private float mStepRadius;//画布圆半径每次扩大长度
    private float mCycle;//扩散周期

    private float mCurrentX;//辐射扩大时，辐射圆的圆心X坐标
    private float mCurrentY;

    private float mRadius;//扩散到最大半径时的值
    private float mDrawRadius;//实时绘制的画布圆半径

    private Paint mRevealPaint;//画笔

    /**
     * True when no ripple is running, so onDraw draws only the text. ACTION_DOWN clears it to
     * start a new ripple.
     */
    private boolean mDrawFinish;//一次画圆完成标志

    /**
     * Set on up or cancel. It lets a finished ripple request one more redraw, which removes the
     * overlay.
     */
    private boolean mPressUp;
    private final int DURATION = 150;//点击事件延迟执行的时间
    private final int FREQUENCY = 10;

    private final Rect mRect = new Rect();
    private int mInitX, mInitY;//点击点坐标
    private int mWidth, mHeight;

    public RippleButton(Context context) {
        super(context);
        initView(context);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mRevealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRevealPaint.setColor(0x25000000);
        mCycle = 15;
        float density = getResources().getDisplayMetrics().density;
        // mCycle is the number of frames a full spread takes: 15 at density 1, 30 at density 2.
        mCycle = mCycle * density;// 按dp来每次增长
        mDrawFinish = true;

        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mDrawFinish || !isClickable()) {
            super.onDraw(canvas);
            return;
        } else {
            canvas.drawColor(0x15000000);
            super.onDraw(canvas);
        }

        if (mStepRadius == 0) {
            return;
        }

        // Each frame grows the radius and moves the center from the touch point toward the view
        // center, so both arrive together after about mCycle frames.
        mDrawRadius += mStepRadius;
        mCurrentX += mStepOriginX;
        mCurrentY += mStepOriginY;

        // On overshoot the last frame paints the full circle at the view center. If the finger is
        // still down, nothing redraws, and the shading stays until ACTION_UP invalidates.
        if (mDrawRadius > mRadius) { //画到最大时，以最大半径强制画圆
            mDrawRadius = 0;
            canvas.drawCircle(mRect.width() / 2, mRect.height() / 2,//注意：最大圆以控件的中心为圆心
                    mRadius, mRevealPaint);
            // 本次扩散结束
            mDrawFinish = true;
            if (mPressUp) {
                invalidate();
            }
        } else {

            // 在下一动画帧继续重绘
            canvas.drawCircle(mCurrentX, mCurrentY, mDrawRadius, mRevealPaint);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mRect keeps the measured size, which updateDrawData and the final circle use to find the
        // center.
        mRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Example: a 200 by 100 view at density 2 (mCycle 30), touched at (20, 50), gives radius
     * sqrt(100²+50²)≈111.8. That is a step of about 3.73 per frame, with center steps of
     * 80/30≈2.67 and 0.
     */
    private void updateDrawData() {

        // 扩散最大半径
        mRadius = (float) Math.sqrt(mRect.width() / 2 * mRect.width() / 2
                + mRect.height() / 2 * mRect.height() / 2);
        // 利用扩散最大半径求得每次增长半径
        mStepRadius = mRadius / mCycle;

        mStepOriginX = ((mRect.width() / 2) - mInitX) / mCycle;
        mStepOriginY = ((mRect.height() / 2) - mInitY) / mCycle;

        mCurrentX = mInitX;
        mCurrentY = mInitY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index;

        if (!isClickable()) {
            return super.onTouchEvent(event);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                mPressUp = false;
                mDrawFinish = false;

                index = MotionEventCompat.getActionIndex(event);
                if (MotionEventCompat.getPointerId(event, index) != -1) {
                    mInitX = (int) MotionEventCompat.getX(event, index);
                    mInitY = (int) MotionEventCompat.getY(event, index);

                    updateDrawData();

                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 加快扩散
                mStepRadius = (int) (mStepRadius * 5f);
                mStepOriginX = (int) (mStepOriginX * 5f);
                mStepOriginY = (int) (mStepOriginY * 5f);
                mPressUp = true;
                invalidate();

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private int getMax(int... radius) {
        if (radius.length == 0) {
            return 0;
        }
        int max = radius[0];
        for (int r : radius) {
            if (r > max) {
                max = r;
            }
        }
        return max;
    }

    @Override
    public boolean performClick() {

        // The click listener runs DURATION (150 ms) later through the view's handler, while this
        // method returns true at once.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                RippleButton.super.performClick();
            }
        }, DURATION);

        return true;
    }
}
