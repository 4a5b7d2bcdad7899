/*
 * A Toast whose view is a full-width text band built in code: a TextView sized to the display
 * width, on a themed background, with white centred text. show(String, boolean) sets the text and
 * length, then shows the toast at the top of the screen.
 */
package com.ldoublem.myframework.view;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorex.ldoublem.myframework.R;

public class ViewToast extends Toast {
	private TextView mToastTextView = null;
	private Toast mToast = null;

	public ViewToast(Context context) {
		super(context);

		LinearLayout layout = new LinearLayout(context);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The width is read from the default display when the toast is created, so the band spans
		// the whole screen width.
		int width = wm.getDefaultDisplay().getWidth();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		mToastTextView = new TextView(context);
		mToastTextView.setLayoutParams(lp);

		mToastTextView.setBackgroundResource(R.drawable.themeDrawable);

		// Opaque white text, with 50 px of padding at the top and bottom giving the band its
		// height.
		mToastTextView.setTextColor(0xffffffff);
		mToastTextView.setPadding(10, 50, 10, 50);
		mToastTextView.setGravity(Gravity.CENTER);
		layout.addView(mToastTextView);
		setView(layout);
	}

	public void show(String content, boolean isLongTime) {
		mToastTextView.setText(content);
		setDuration(isLongTime ? ViewToast.LENGTH_LONG
				: ViewToast.LENGTH_SHORT);
		// Zero offsets pin the toast to the top edge each time it is shown.
		setGravity(Gravity.TOP, 0, 0);
		this.show();
	}
}
