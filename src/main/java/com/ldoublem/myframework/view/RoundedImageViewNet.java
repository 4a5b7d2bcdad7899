/*
 * Rebuilds the clip path from the current width and height before every draw, so the rounding
 * follows size changes. The radius is fixed when the view is made.
 */
package com.ldoublem.myframework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.ldoublem.myframework.util.DensityUtil;

/**
 * Volley NetworkImageView drawn inside rounded corners.
 */
public class RoundedImageViewNet extends NetworkImageView {
    private final Path mPath = new Path();
    private final float mRadius;

    public RoundedImageViewNet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, for example 24 at density 3.
        mRadius = DensityUtil.dip2px(context, 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        // The clip is set before super.onDraw so that everything the superclass draws falls inside
        // the curve.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
