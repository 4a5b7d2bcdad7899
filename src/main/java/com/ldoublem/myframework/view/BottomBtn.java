/*
 * A bottom-bar button that inflates view_bottonbtn into itself, holding an icon, a title and a
 * count badge. The constructor resolves the icon from the first bottomButton attribute before init
 * runs, because init applies it. setTxt stores the count in the badge's tag so getTxt can read it
 * back. setSelectTitleColor switches the title between two colour resources.
 */
package com.ldoublem.myframework.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ldoublem.myframework.util.StringUtil;
import com.pelrorex.ldoublem.myframework.R;

public class BottomBtn extends LinearLayout {

    private LinearLayout mExpansionView;// 总共的布局
    private TextView bottomtxt;// 数字
    private TextView bottombtn_title;// 文字
    private ImageView bottonimg;// 图标
    /**
     * 0 means no icon was found, and setImage ignores it.
     */
    private Integer normalDrawableId = 0;// 默认mDrawable 按钮的图标

    private Resources res;
    private StringUtil sUtil;

    public BottomBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
        sUtil = new StringUtil();
        // 获取自定义属性
        TypedArray tArray = context.obtainStyledAttributes(attrs,
                R.styleable.bottomButton);

        // Index 0 of bottomButton holds the icon. Its text goes through two StringUtil steps and
        // is then looked up as a drawable name in this package, and getIdentifier returns 0 when
        // no drawable matches.
        String normalD = tArray.getString(0);
        if (normalD != null) {
            normalD = sUtil.getExtensionName(normalD);
            normalD = sUtil.getFileNameNoEx(normalD);
            normalDrawableId = res.getIdentifier(context.getPackageName() + ":"
                    + "drawable" + "/" + normalD, null, null);
        }
        tArray.recycle();

        // Must follow the lookup above, since init passes normalDrawableId to setImage.
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Inflated with no parent and then added as a child, so the layout params on the XML root
        // are not applied.
        mExpansionView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.view_bottonbtn, null);
        bottonimg = (ImageView) mExpansionView
                .findViewById(R.id.bottombtn_image);
        bottomtxt = (TextView) mExpansionView.findViewById(R.id.bottombtn_text);
        bottombtn_title = (TextView) mExpansionView
                .findViewById(R.id.bottombtn_title);
        mExpansionView.setGravity(Gravity.CENTER);
        setImage(normalDrawableId);
        // Sets the tag to 0 at creation, so getTxt always has a tag to parse.
        setTxt(0);
        addView(mExpansionView);// addView
    }

    public void setImage(int normalDrawableId) {
        // A 0 id leaves the current image as it is.
        if (normalDrawableId != 0) {
            bottonimg.setImageResource(normalDrawableId);
        }
    }

    public TextView getTitle() {
        return bottombtn_title;
    }

    public void setTitle(String title) {
        bottombtn_title.setText(title);

    }

    public void setSelectTitleColor(boolean select) {
        if (select)
            bottombtn_title.setTextColor(res.getColor(R.color.btn_title));
        else
            bottombtn_title.setTextColor(res.getColor(R.color.gray2));
    }

    /**
     * 设置底部btn数字
     *
     * @param number 数字信息 -1 没有数字显示 0 设置隐藏 正数显示该数字
     */
    public void setTxt(int number) {

        // -1 shows the badge with no text and tag -1. Any other value of zero or below hides it
        // with tag 0, and a positive count is shown and kept in the tag.
        if (number == -1) {
            bottomtxt.setVisibility(View.VISIBLE);
            bottomtxt.setText("");
            bottomtxt.setTag(-1);

        } else if (number <= 0) {
            bottomtxt.setVisibility(View.GONE);
            bottomtxt.setTag(0);
        } else if (number >= 10) {
            bottomtxt.setVisibility(View.VISIBLE);
            bottomtxt.setText(String.valueOf(number));
            bottomtxt.setTag(number);
        } else {
            bottomtxt.setVisibility(View.VISIBLE);
            bottomtxt.setText(String.valueOf(number));
            bottomtxt.setTag(number);
        }
    }

    public int getTxt() {
        // Reads back the tag set by setTxt: -1, 0 or the shown count. For example, after
        // setTxt(-7) it returns 0.
        int c = Integer.valueOf(bottomtxt.getTag().toString());

        return c;
    }

    public int getbottomtxtV() {
        // Returns VISIBLE when a count or an empty badge is shown, and GONE after setTxt with any
        // value of 0 or below other than -1.
        return bottomtxt.getVisibility();
    }
}
