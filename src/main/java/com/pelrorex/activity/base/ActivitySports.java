/*
 * Abstract base activity with a shared title bar and a content area that subclasses fill. Its
 * onCreate sets the frame layout and pads the bar by the status bar height on 4.4 and later.
 * Unless the subclass is fullscreen, it pads the content by the bar's measured height, then pads
 * the bottom by the navigation bar value and looks up the bar views. Finally it inflates the
 * subclass layout into ly_main and hands it to setViewdate. Each bar slot on the left and right
 * shows either a text or an image; the setters switch between them, and they work only once
 * onCreate has found the views.
 */
package com.pelrorex.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ldoublem.myframework.base.BaseActivity;
import com.ldoublem.myframework.util.SystemBarUtils;
import com.pelrorex.ldoublem.myframework.R;

public abstract class ActivitySports extends BaseActivity {
	public TextView textTitle;
	public ImageView iv_yes, iv_no;
	public TextView text_yes, text_no, textTitle2;

	@Override
	protected boolean isSwipeBack() {
		return true;// 启用右滑返回键功能
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_activity_sports);
		
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//如果是4.4或者之上版本
			// This happens before the measure below, so the bar height used for the content
			// padding already includes the status bar padding.
			findViewById(R.id.ly_bar).setPadding(0, SystemBarUtils.getStatusBarHeight(this), 0, 0);//使标题可以向上延伸
		}
		
		if (!setFullscreen()) {
			// A zero UNSPECIFIED spec lets the bar report its natural height before any layout
			// pass has run.
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			 findViewById(R.id.ly_bar).measure(w, h);
			findViewById(R.id.ly_main).setPadding(0,
					findViewById(R.id.ly_bar).getMeasuredHeight(),
					0,
					0);//预计出高度
		}
		
		// The bottom padding equals whatever checkDeviceHasNavigationBar returns.
		findViewById(R.id.rl_main).setPadding(0, 0, 0,
				checkDeviceHasNavigationBar());//设置底部可以向下延伸占获得的高度

		textTitle = (TextView) findViewById(R.id.textTitle);
		text_yes = (TextView) findViewById(R.id.text_yes);
		textTitle2 = (TextView) findViewById(R.id.textTitle2);
		text_no = (TextView) findViewById(R.id.text_no);
		iv_yes = (ImageView) findViewById(R.id.iv_yes);
		iv_no = (ImageView) findViewById(R.id.iv_no);
		
		
		View v = null;
		// A setViewId of 0 adds no content, and setViewdate is then never called; the layout is
		// inflated twice in the other case, once for the check and once for use.
		if (setViewId() != 0)
			v = getLayoutInflater().inflate(setViewId(), null);
		if (v != null) {
			((LinearLayout) findViewById(R.id.ly_main)).addView(v);
			setViewdate(v);
		}
	}

	/**
	 * Only the first optional value is used, as a color resource id; any further values are
	 * ignored.
	 */
	public void setBarTitle(String s, int... color) {
		textTitle.setText(s);
		if (color != null && color.length != 0) {
			textTitle.setTextColor(getResources().getColor(color[0]));
		}
	}

	public void setBarOnclick(OnClickListener mClickListener) {
		textTitle.setOnClickListener(mClickListener);
	}

	public void setBarTitleColor(int color) {
		textTitle.setTextColor(getResources().getColor(color));
	}

	public void setBarTitle(int id) {
		textTitle.setText(getResources().getString(id));
	}

	public void setTxtYes(String s, OnClickListener mClickListener,
			int... color) {
		// The text and the image in a slot exclude each other: showing the text hides the image,
		// and setIvYes does the reverse.
		text_yes.setVisibility(View.VISIBLE);
		iv_yes.setVisibility(View.GONE);
		text_yes.setText(s);
		text_yes.setOnClickListener(mClickListener);
		if (color != null && color.length != 0) {
			text_yes.setTextColor(getResources().getColor(color[0]));
		}
	}

	public void setTxtNo(String s, OnClickListener mClickListener,
			int... color) {
		text_no.setVisibility(View.VISIBLE);
		iv_no.setVisibility(View.GONE);
		text_no.setText(s);
		text_no.setOnClickListener(mClickListener);
		if (color != null && color.length != 0) {
			text_no.setTextColor(getResources().getColor(color[0]));
		}
	}

	public void setIvYes(int id, OnClickListener mClickListener) {
		iv_yes.setVisibility(View.VISIBLE);
		text_yes.setVisibility(View.GONE);
		iv_yes.setImageResource(id);
		iv_yes.setOnClickListener(mClickListener);
	}

	public void setIvNo(int id, OnClickListener mClickListener) {
		iv_no.setVisibility(View.VISIBLE);
		text_no.setVisibility(View.GONE);
		iv_no.setImageResource(id);
		iv_no.setOnClickListener(mClickListener);
	}

	/**
	 * Called once from onCreate with the subclass view that was just added to ly_main.
	 */
	protected abstract void setViewdate(View v);

	protected abstract int setViewId();

	protected abstract boolean setFullscreen();

}
