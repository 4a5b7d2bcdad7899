/*
 * Represents one match as a plain data record that serves as a Gson deserialization target and as
 * a row type for afinal's SQLite mapping. Gson fills the private fields directly by name, so JSON
 * keys must match them exactly, such as "Match_Id" or "Match_PlayTime". The two static methods are
 * the only code here that builds instances from JSON. The accessors do no validation.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The afinal annotation ties the class to the Match table. The local id field is kept apart from
 * Match_Id, so the row key and the match id read from JSON are separate values.
 */
@Table(name = "Match")
public class Match implements Serializable {
	/**
	 * 赛事
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 标识id
	 */
	private int id;
	/**
	 * 是否历史赛事
	 */
	private boolean isHistory;
	/**
	 * 赛事id
	 */
	private int Match_Id;
	/**
	 * 赛事名称
	 */
	private String Match_Name;
	/**
	 * 赛事密码
	 */
	private String Match_Pass;
	/**
	 * 创建者id
	 */
	private int Match_CreaterId;
	/**
	 * 创建者姓名
	 */
	private String Match_CreaterName;
	/**
	 * 参加者id
	 */
	private String Match_PlayerId;
	/**
	 * 参加者姓名
	 */
	private String Match_PlayerName;
	/**
	 * 最大参加人数
	 */
	private int Match_MaxPlayCount;
	/**
	 * 开始时间
	 */
	private String Match_StartTime;
	/**
	 * 结束时间
	 */
	private String Match_EndTime;
	/**
	 * 创建时间
	 */
	private String Match_CreatTime;
	/**
	 * 打比赛时间
	 */
	private int Match_PlayTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Gson reads and writes the field itself, so the JSON key is "isHistory" whatever this
	 * accessor pair is called.
	 */
	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public int getMatch_Id() {
		return Match_Id;
	}

	public void setMatch_Id(int match_Id) {
		Match_Id = match_Id;
	}

	public String getMatch_Name() {
		return Match_Name;
	}

	public void setMatch_Name(String match_Name) {
		Match_Name = match_Name;
	}

	public String getMatch_Pass() {
		return Match_Pass;
	}

	public void setMatch_Pass(String match_Pass) {
		Match_Pass = match_Pass;
	}

	public int getMatch_CreaterId() {
		return Match_CreaterId;
	}

	public void setMatch_CreaterId(int match_CreaterId) {
		Match_CreaterId = match_CreaterId;
	}

	public String getMatch_CreaterName() {
		return Match_CreaterName;
	}

	public void setMatch_CreaterName(String match_CreaterName) {
		Match_CreaterName = match_CreaterName;
	}

	/**
	 * The player id is held as a string, unlike the int creator id, so Gson keeps a JSON number
	 * given here as its text form.
	 */
	public String getMatch_PlayerId() {
		return Match_PlayerId;
	}

	public void setMatch_PlayerId(String match_PlayerId) {
		Match_PlayerId = match_PlayerId;
	}

	public String getMatch_PlayerName() {
		return Match_PlayerName;
	}

	public void setMatch_PlayerName(String match_PlayerName) {
		Match_PlayerName = match_PlayerName;
	}

	public int getMatch_MaxPlayCount() {
		return Match_MaxPlayCount;
	}

	public void setMatch_MaxPlayCount(int match_MaxPlayCount) {
		Match_MaxPlayCount = match_MaxPlayCount;
	}

	public String getMatch_StartTime() {
		return Match_StartTime;
	}

	public void setMatch_StartTime(String match_StartTime) {
		Match_StartTime = match_StartTime;
	}

	public String getMatch_EndTime() {
		return Match_EndTime;
	}

	public void setMatch_EndTime(String match_EndTime) {
		Match_EndTime = match_EndTime;
	}

	public String getMatch_CreatTime() {
		return Match_CreatTime;
	}

	public void setMatch_CreatTime(String match_CreatTime) {
		Match_CreatTime = match_CreatTime;
	}

	public int getMatch_PlayTime() {
		return Match_PlayTime;
	}

	public void setMatch_PlayTime(int match_PlayTime) {
		Match_PlayTime = match_PlayTime;
	}

	/**
	 * Builds a list from a JSON array. The anonymous TypeToken subclass keeps the ArrayList<Match>
	 * element type that erasure would otherwise lose. The result is exactly what Gson returns, so
	 * empty input yields null rather than an empty list, and malformed JSON throws
	 * JsonSyntaxException.
	 */
	public static List<Match> parse(String json) {
		List<Match> data = new ArrayList<Match>();
		Gson gson = new Gson();
		data = gson.fromJson(json, new TypeToken<ArrayList<Match>>() {
		}.getType());
		return data;
	}

	/**
	 * Parses a single JSON object. Keys missing from it leave fields at their defaults of 0, false
	 * or null, and unknown keys are ignored.
	 */
	public static Match parseMatch(String json) {
		Match data = new Match();
		Gson gson = new Gson();
		data = gson.fromJson(json, Match.class);
		return data;
	}
}
