/*
 * Summary parsed from one JSON object: today's int totals, float averages, and a "list" array of
 * HisList entries, each holding a DataTime string with an int calorie and hit count.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class HisTongJiInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int TodayHitTime;
	private int TodayCalorie;
	/**
	 * The averages are floats while today's totals are ints, so a value such as 2.5 keeps its
	 * fraction.
	 */
	private float AvgHitTime;
	private float AvgCalorie;
	private List<HisList> list;

	public int getTodayHitTime() {
		return TodayHitTime;
	}

	public void setTodayHitTime(int todayHitTime) {
		TodayHitTime = todayHitTime;
	}

	public int getTodayCalorie() {
		return TodayCalorie;
	}

	public void setTodayCalorie(int todayCalorie) {
		TodayCalorie = todayCalorie;
	}

	public float getAvgHitTime() {
		return AvgHitTime;
	}

	public void setAvgHitTime(float avgHitTime) {
		AvgHitTime = avgHitTime;
	}

	public float getAvgCalorie() {
		return AvgCalorie;
	}

	public void setAvgCalorie(float avgCalorie) {
		AvgCalorie = avgCalorie;
	}

	public List<HisList> getList() {
		return list;
	}

	public void setList(List<HisList> list) {
		this.list = list;
	}

	/**
	 * Reads a single object, not an array; a missing "list" key leaves getList returning null.
	 */
	public static HisTongJiInfo parsePaiMing(String result) {
		Gson gson = new Gson();
		HisTongJiInfo data = gson.fromJson(result, HisTongJiInfo.class);
		return data;
	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing HisTongJiInfo; its fields
	 * use the same exact key names as the outer JSON.
	 */
	public class HisList implements Serializable {
		private String DataTime;
		private int Calorie;
		private int HitTime;

		public String getDataTime() {
			return DataTime;
		}

		public void setDataTime(String dataTime) {
			DataTime = dataTime;
		}

		public int getCalorie() {
			return Calorie;
		}

		public void setCalorie(int calorie) {
			Calorie = calorie;
		}

		public int getHitTime() {
			return HitTime;
		}

		public void setHitTime(int hitTime) {
			HitTime = hitTime;
		}

	}
}
