/*
 * Draws a line chart of integer values with a gradient fill and a marker on each point, and shows
 * a point's value in a toast when it is tapped. Each value sits at the centre of an equal-width
 * column, with its height scaled against the largest value. setValue can scale the old chart out,
 * and play copies the new values, then finds the maximum and rebuilds the paints in a posted
 * runnable before redrawing. onDraw fills listRectF with one touch area per point, and onTouch
 * reads that list along with listValue.
 */
package com.pelrorex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ldoublem.myframework.util.DensityUtil;
import com.pelrorex.ldoublem.myframework.R;

import java.util.ArrayList;
import java.util.List;

public class TongJiView extends View implements View.OnTouchListener {
	private Paint paint, paintbg, paintCircle, paintLine;
	private Path path;
	/**
	 * View height and width as read by initView; both are 0 until initView runs after layout.
	 */
	float High = 0, Width = 0;
	List<Integer> listValue = new ArrayList<Integer>();
	/**
	 * Largest value, starting from 0, so a list of only zero or negative values leaves it at 0.
	 */
	int MaxValue = 0;
	int color_w = Color.argb(200, 255, 255, 255);
	int CircleR = 6;
	/**
	 * Touch areas built by the last onDraw, kept in the same order as listValue.
	 */
	List<RectF> listRectF=new ArrayList<RectF>();
	public TongJiView(Context context) {
		super(context);
		CircleR = DensityUtil.dip2px(context, 3);
		initView(false);
	}

	public TongJiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CircleR = DensityUtil.dip2px(context, 3);
		initView(false);

	}

	/**
	 * Runs in the constructors, where size is still 0, and again from play's posted runnable,
	 * which picks up the real size and the colour chosen by cal. The gradient runs from
	 * semi-transparent white at the top to the transparency colour at the bottom of the view.
	 */
	private void initView(boolean cal) {
		setOnTouchListener(this);
		High = getHeight();
		Width = getWidth();
		paint = new Paint();
		paintbg = new Paint();
		paintCircle = new Paint();
		paintLine = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStyle(Paint.Style.FILL);

		paintLine.setAntiAlias(true);
		paintLine.setStrokeWidth(1);
		paintLine.setColor(getResources().getColor(R.color.white));
		paintLine.setStyle(Paint.Style.STROKE);
		PathEffect effects = new DashPathEffect(new float[] { 6, 4, 6, 4 }, 1);
		paintLine.setPathEffect(effects);

		paintbg.setAntiAlias(true);
		paintbg.setStrokeWidth(0);
		paintbg.setColor(getResources().getColor(R.color.white));
		paintbg.setStyle(Paint.Style.FILL);

		paintCircle.setAntiAlias(true);
		paintCircle.setStrokeWidth(2);
		paintCircle.setStyle(Paint.Style.FILL);
		if (cal) {
			paintCircle
					.setColor(getResources().getColor(R.color.history_cal));	
		} else {
			paintCircle.setColor(getResources().getColor(R.color.history_num));	
		}

		path = new Path();

		mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] { color_w,
				getResources().getColor(R.color.transparency) }, null,
				Shader.TileMode.CLAMP);

		paintbg.setShader(mShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listValue == null || listValue.size() == 0) {
			return;
		}
		for (int i = 0; i < listValue.size(); i++) {

			// This is float arithmetic, so MaxValue 0 gives Infinity or NaN rather than an
			// exception, and the check below replaces it. Example: High 300, MaxValue 50, value 20
			// gives 20*300/50 = 120, so h = 180; Width 600 with 4 values gives point 1 at x =
			// 150*1.5 = 225.
			float h = High - (float) (listValue.get(i) * High / MaxValue);
			float w = (float) (Width / (listValue.size()) * (i + 0.5));
			// Small values are lifted so their circle clears the bottom edge, and values near the
			// maximum are pushed down so the circle clears the top.
			if ((float) (listValue.get(i) * High / MaxValue) < CircleR) {
				h = High - CircleR - 1;
			}
			if (h < CircleR) {
				h = CircleR + 1;
			}
			if (MaxValue == 0) {
				h = High - CircleR - 1;
			}

			// The last point closes the outline down to the bottom, across to the first column and
			// back up, then fills it. With a single value only moveTo runs, so no fill and no line
			// are drawn.
			if (i == 0) {
				path.moveTo(w, h);
			} else if ((i) == listValue.size() - 1) {
				path.lineTo(w, h);
				path.lineTo(w, High);
				path.lineTo((float) (Width / (listValue.size()) * 0.5), High);
				path.lineTo((float) (Width / (listValue.size()) * 0.5), MaxValue == 0 ? High - CircleR - 1 : High
						- (float) (listValue.get(0) * High / MaxValue));
				path.close();
				canvas.drawPath(path, paintbg);
			} else {
				path.lineTo(w, h);
			}

			if (i != listValue.size() - 1) {
				float hN = High
						- (float) (listValue.get(i + 1) * High / MaxValue);
				float wN = (float) (Width / (listValue.size()) * (i + 1.5));
				if ((float) (listValue.get(i + 1) * High / MaxValue) < CircleR) {
					hN = High - CircleR - 1;
				}
				if (hN < CircleR) {
					hN = CircleR + 1;
				}
				if (MaxValue == 0) {
					hN = High - CircleR - 1;
				}
				// The next point's height is clamped the same way, so each segment ends at the
				// centre of the next marker.
				canvas.drawLine(w, h, wN, hN, paint);
			}
		}

		listRectF.clear();
		for (int i = 0; i < listValue.size(); i++) {
			float h = High - (float) (listValue.get(i) * High / MaxValue);
			float w = (float) (Width / (listValue.size()) * (i + 0.5));
			if ((float) (listValue.get(i) * High / MaxValue) < CircleR) {
				h = High - CircleR - 1;
			}
			if (h < CircleR) {
				h = CircleR + 1;
			}
			if (MaxValue == 0) {
				h = High - CircleR - 1;
			}
			// A white disc of radius CircleR+1 under a coloured disc of radius CircleR-2 leaves a
			// white ring around each point.
			canvas.drawCircle(w, h, CircleR + 1, paint);

			canvas.drawCircle(w, h, CircleR - 2, paintCircle);

			// touch area of this point, used by onTouch
			RectF rectF=new RectF();
			// Half a column wide: with 4 values on 600 px this is 75, giving a 150 px wide area
			// from 75 px above the point down to the bottom of the view.
			float rR=Width / (listValue.size())/2;
			rectF.set(w-rR, h-rR, w+rR, getHeight());
			listRectF.add(rectF);

		}
	}
	Animation popup_enter_bottom, popup_out_bottom;
	public void setValue(final List<Integer> listValue,final boolean cal,
			final boolean anim) {
		// If a chart is already shown and anim is set, it scales out first and the new values come
		// in 10 ms after it ends. Otherwise the enter animation waits 600 ms.
		if (this.listValue != null && this.listValue.size() != 0&&anim) {
			popup_out_bottom=AnimationUtils.loadAnimation(getContext(),R.anim.sacle_bottom_out);
			startAnimation(popup_out_bottom);
			popup_out_bottom.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.INVISIBLE);
					play(listValue, cal, anim,10);					
				}
			});
		}
		else
		{
			play(listValue, cal, anim,600);	
		}
	}

	
	private void play(final List<Integer> listValue,final boolean cal,
			final boolean anim,int time)
	{
		this.listValue.clear();
		this.listValue.addAll(listValue);
		// The maximum is found inside the posted runnable, so onDraw runs with a fresh MaxValue
		// and fresh paints only after that runnable.
		MaxValue = 0;		
		post(new Runnable() {
			@Override
			public void run() {

				for (int value : listValue) {
					if (value > MaxValue) {
						MaxValue = value;
					}
				}
				initView(cal);
				invalidate();
			}
		});
		
		// The view stays invisible until the enter animation actually starts after time ms, so the
		// new chart never appears before it scales in.
		if (anim) {
			setVisibility(View.INVISIBLE);
			popup_enter_bottom = AnimationUtils.loadAnimation(getContext(),
					R.anim.sacle_bottom_in);
			popup_enter_bottom.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			postDelayed(new Runnable() {

				@Override
				public void run() {
					startAnimation(popup_enter_bottom);
				}
			}, time);

		}
	}
	Shader mShader;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listener returns true for every event, including ACTION_DOWN, which is what lets
		// ACTION_UP reach it. Only the first matching area triggers a toast.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			float x=event.getX();
			float y=event.getY();
			for (int i = 0; i < listRectF.size(); i++) {			
				if(listRectF.get(i).contains(x,y)){
					Toast.makeText(getContext(),""+String.valueOf(listValue.get(i)), Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			break;

		default:
			break;
		}
		return true;
	}
}
