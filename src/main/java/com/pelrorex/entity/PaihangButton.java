/*
 * Groups a layout, a text view and another view with a selected flag, so the three can be passed
 * around and toggled as one unit. It only holds references.
 */
package com.pelrorex.entity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaihangButton {
	private LinearLayout ly;
	private TextView tv;
	private View v;
	private boolean select;

	/**
	 * The flag starts false, and only setSelect changes it.
	 */
	public PaihangButton(LinearLayout ly,TextView tv,View v){
		this.ly=ly;
		this.tv=tv;
		this.v=v;
	}
	public LinearLayout getLy() {
		return ly;
	}
	public void setLy(LinearLayout ly) {
		this.ly = ly;
	}
	public TextView getTv() {
		return tv;
	}
	public void setTv(TextView tv) {
		this.tv = tv;
	}
	public View getV() {
		return v;
	}
	public void setV(View v) {
		this.v = v;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
