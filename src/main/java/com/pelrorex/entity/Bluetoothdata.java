/*
 * Plain holder of three snapshots, now, before and last, each a C and K int plus a long T; it has
 * no logic, so the callers that fill it decide what the values mean.
 */
package com.pelrorex.entity;

public class Bluetoothdata {
	/**
	 * The same C, K, T pattern repeats for each snapshot; a value that is never set reads as 0.
	 */
	private int nowC;

	private int nowK;

	private long nowT;

	private int beforeC;

	private int beforeK;

	private long beforeT;

	private int lastC;

	private int lastK;

	private long lastT;

	public int getNowC() {
		return nowC;
	}

	public void setNowC(int nowC) {
		this.nowC = nowC;
	}

	public int getNowK() {
		return nowK;
	}

	public void setNowK(int nowK) {
		this.nowK = nowK;
	}

	public long getNowT() {
		return nowT;
	}

	public void setNowT(long nowT) {
		this.nowT = nowT;
	}

	public int getBeforeC() {
		return beforeC;
	}

	public void setBeforeC(int beforeC) {
		this.beforeC = beforeC;
	}

	public int getBeforeK() {
		return beforeK;
	}

	public void setBeforeK(int beforeK) {
		this.beforeK = beforeK;
	}

	public long getBeforeT() {
		return beforeT;
	}

	public void setBeforeT(long beforeT) {
		this.beforeT = beforeT;
	}

	public int getLastC() {
		return lastC;
	}

	public void setLastC(int lastC) {
		this.lastC = lastC;
	}

	public int getLastK() {
		return lastK;
	}

	public void setLastK(int lastK) {
		this.lastK = lastK;
	}

	public long getLastT() {
		return lastT;
	}

	public void setLastT(long lastT) {
		this.lastT = lastT;
	}
}
