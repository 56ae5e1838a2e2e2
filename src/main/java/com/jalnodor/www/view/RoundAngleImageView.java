/*
 * Clips each draw of an ImageView to a rounded rectangle the size of the view, before the image
 * itself is drawn.
 */
package com.jalnodor.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with corners rounded by 8 dp.
 */
public class RoundAngleImageView extends ImageView {
    private final Path clip = new Path();

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 8 dp radius is converted to pixels on every draw; at density 2.0 it is 16 px.
        float r = 8 * getResources().getDisplayMetrics().density;
        // The path is reused, so it is reset first and only this draw's rectangle remains.
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
