/*
 * Holds one reminder record, mapped by afinal to the Remind table and built by Gson from JSON
 * whose keys must match the field names, such as "Remind_Date". Date, time, state and user are all
 * kept as strings, so no format is checked on parse.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "Remind")
public class Remind implements Serializable {
	/**
	 * 提醒
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 标识id
	 */
	private int id;
	
	/**
	 * A string identifier kept alongside the int Remind_Id. No code here ties the two together.
	 */
	private String Remind_Guid;
	
	public String getRemind_Guid() {
		return Remind_Guid;
	}

	public void setRemind_Guid(String remind_Guid) {
		Remind_Guid = remind_Guid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 标识
	 */
	private long tag;
	
	/**
	 * tag is a long, wider than the int ids, and JSON without a "tag" key leaves it at 0.
	 */
	public long getTag() {
		return tag;
	}

	public void setTag(long tag) {
		this.tag = tag;
	}

	/**
	 * 提醒id
	 */
	private int Remind_Id;
	/**
	 * 提醒日期
	 */
	private String Remind_Date;
	/**
	 * 提醒时间
	 */
	private String Remind_Time;
	/**
	 * 提醒状态
	 */
	private String Remind_State;
	
	/**
	 * 用户id
	 */
	private String Remind_User;
	

	public int getRemind_Id() {
		return Remind_Id;
	}

	public void setRemind_Id(int remind_Id) {
		Remind_Id = remind_Id;
	}

	public String getRemind_Date() {
		return Remind_Date;
	}

	public void setRemind_Date(String remind_Date) {
		Remind_Date = remind_Date;
	}

	public String getRemind_Time() {
		return Remind_Time;
	}

	public void setRemind_Time(String remind_Time) {
		Remind_Time = remind_Time;
	}

	public String getRemind_State() {
		return Remind_State;
	}

	public void setRemind_State(String remind_State) {
		Remind_State = remind_State;
	}

	public String getRemind_User() {
		return Remind_User;
	}

	public void setRemind_User(String remind_User) {
		Remind_User = remind_User;
	}

	/**
	 * A JSON array becomes an ArrayList<Remind> and empty input yields null. parseRemind below
	 * does the same for a single object.
	 */
	public static List<Remind> parse(String json) {
		List<Remind> data = new ArrayList<Remind>();
		Gson gson = new Gson();
		data = gson.fromJson(json, new TypeToken<ArrayList<Remind>>() {
		}.getType());
		return data;
	}
	
	public static Remind parseRemind(String json) {
		Remind data = new Remind();
		Gson gson = new Gson();
		data = gson.fromJson(json, Remind.class);
		return data;
	}
}
