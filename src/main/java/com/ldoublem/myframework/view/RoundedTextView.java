/*
 * Once, at construction, replaces a plain colour background from XML with a GradientDrawable of
 * the same colour and 6 dp corners.
 */
package com.ldoublem.myframework.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ldoublem.myframework.util.DensityUtil;

/**
 * TextView whose plain colour background is drawn with rounded corners.
 */
public class RoundedTextView extends TextView {

    public RoundedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Other backgrounds, such as images, shapes or none, are left as they are. The check runs
        // only here, so a background set later is not rounded.
        if (getBackground() instanceof ColorDrawable) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(((ColorDrawable) getBackground()).getColor());
            bg.setCornerRadius(DensityUtil.dip2px(context, 6));
            setBackground(bg);
        }
    }
}
