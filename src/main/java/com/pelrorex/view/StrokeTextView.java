package com.pelrorex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView with an outline: a second TextView built from the same attributes draws the text as
 * a dark stroke first, then this view fills it on top in its own text colour.
 */
public class StrokeTextView extends TextView {
	private final TextView borderText;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderText = new TextView(context, attrs);
		borderText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		borderText.setBackground(null);
		TextPaint tp = borderText.getPaint();
		tp.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		tp.setStyle(Paint.Style.STROKE);
		borderText.setTextColor(0xFF333333);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline copy takes this view's text, gravity and size before it is drawn.
		if (!borderText.getText().toString().equals(getText().toString())) {
			borderText.setText(getText());
		}
		borderText.setGravity(getGravity());
		borderText.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		borderText.layout(0, 0, getWidth(), getHeight());
		borderText.draw(canvas);
		super.onDraw(canvas);
	}
}
