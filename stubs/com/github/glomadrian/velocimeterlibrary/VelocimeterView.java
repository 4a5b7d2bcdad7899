// Small stand-in for the velocimeter library's VelocimeterView
// (com.github.glomadrian.velocimeterlibrary), written for this app: a gauge arc.
package com.github.glomadrian.velocimeterlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Draws a 270-degree gauge arc filled to value out of MAX. */
public class VelocimeterView extends View {
	/**
	 * The scale is fixed at 100 and the colours below are fixed too, since no constructor reads
	 * XML attributes; the library's view takes its maximum and colours from attributes.
	 */
	private static final float MAX = 100f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float shown;
	private ValueAnimator animator;

	public VelocimeterView(Context context) {
		super(context);
	}

	public VelocimeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VelocimeterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setValue(float value, boolean animate) {
		if (animator != null)
			animator.cancel();
		if (!animate) {
			shown = value;
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(shown, value);
		animator.setDuration(500);
		animator.addUpdateListener(a -> {
			shown = (Float) a.getAnimatedValue();
			invalidate();
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float stroke = size / 12, cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
				cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		oval.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 135, 270, false, paint);
		paint.setColor(Color.rgb(0, 150, 136));
		canvas.drawArc(oval, 135, 270 * Math.max(0, Math.min(shown, MAX)) / MAX, false, paint);
	}
}
