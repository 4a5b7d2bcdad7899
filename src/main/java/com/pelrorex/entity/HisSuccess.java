/*
 * Gson-parsed result that pairs totals (int Count and Calorie, float Time) with one nested His
 * record read from the "data" key by the same field-name matching.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class HisSuccess implements Serializable {
	private static final long serialVersionUID = 1L;

	private int Count;
	private int Calorie;
	/**
	 * Float here, unlike the int His_Time, so fractional values from the JSON survive.
	 */
	private float Time;
	private His data;

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public int getCalorie() {
		return Calorie;
	}

	public void setCalorie(int calorie) {
		Calorie = calorie;
	}

	public float getTime() {
		return Time;
	}

	public void setTime(float time) {
		Time = time;
	}

	public His getData() {
		return data;
	}

	public void setData(His data) {
		this.data = data;
	}

	public static HisSuccess parseHisSuccess(String result) {
		Gson gson = new Gson();
		HisSuccess data = gson.fromJson(result, HisSuccess.class);
		return data;
	}
}
