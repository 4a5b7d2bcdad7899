package com.pelrorex.entity;

/**
 * One reading of the device: running totals of count, calories and time.
 */
public class addHis {
	/**
	 * 次数
	 */
	private int c;
	/**
	 * 卡路里
	 */
	private int k;
	/**
	 * 时间
	 */
	private int t;

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}

	public int getK() {
		return k;
	}

	public void setK(int k) {
		this.k = k;
	}

	public int getT() {
		return t;
	}

	public void setT(int t) {
		this.t = t;
	}
}
