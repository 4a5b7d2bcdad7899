/*
 * Record of one set of stats, kept by afinal in table "His", read from JSON with Gson and
 * Serializable for passing between components. It holds int counts and measures, string start and
 * end dates, and string ids for the user, equipment, phone, match and data. The Gson field-name
 * rule from Device applies here too: each key must match a field name exactly. HisSuccess nests
 * one of these records.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "His")
public class His implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A local key distinct from His_DataId; parsing leaves it 0 when the JSON lacks "id".
	 */
	private int id;
	/**
	 * The dates stay as raw strings; nothing here parses them, so their format is whatever the
	 * source provides.
	 */
	private String His_StartDate;
	private String His_EndDate;
	private int His_EquType;
	private int His_EquLevel;
	private int His_HitTime;
	private int His_ForehandTime;
	private int His_BackhandTime;
	private int His_HitAnglel;
	private int His_HitPower;
	private int His_HitSpeed;
	private int His_HitMaxSpeed;
	private int His_HitMaxPower;
	/**
	 * These ids are strings, whereas Device holds Device_Id and Device_User as ints, so matching a
	 * record to a device needs a conversion.
	 */
	private String His_UserId;
	private String His_EquId;
	private int His_Mode;
	private int His_Calorie;
	private int His_Experience;
	private int His_PlayMode;
	private int His_SpikeTime;
	private int His_PickTime;
	private int His_JumpTime;
	private String His_PhoneId;
	private String His_MatchId;
	private String His_DataId;
	/**
	 * A parsed record without this key gets 0.
	 */
	private int His_hasUpdown;// 是否是上传过来的数据 0 不是 1 是
	/**
	 * Declared last, but its accessors come first; it is a plain int with no link to the start and
	 * end dates.
	 */
	private int His_Time;

	public int getHis_Time() {
		return His_Time;
	}

	public void setHis_Time(int his_Time) {
		His_Time = his_Time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHis_StartDate() {
		return His_StartDate;
	}

	public void setHis_StartDate(String his_StartDate) {
		His_StartDate = his_StartDate;
	}

	public String getHis_EndDate() {
		return His_EndDate;
	}

	public void setHis_EndDate(String his_EndDate) {
		His_EndDate = his_EndDate;
	}

	public int getHis_EquType() {
		return His_EquType;
	}

	public void setHis_EquType(int his_EquType) {
		His_EquType = his_EquType;
	}

	public int getHis_EquLevel() {
		return His_EquLevel;
	}

	public void setHis_EquLevel(int his_EquLevel) {
		His_EquLevel = his_EquLevel;
	}

	public int getHis_HitTime() {
		return His_HitTime;
	}

	public void setHis_HitTime(int his_HitTime) {
		His_HitTime = his_HitTime;
	}

	public int getHis_ForehandTime() {
		return His_ForehandTime;
	}

	public void setHis_ForehandTime(int his_ForehandTime) {
		His_ForehandTime = his_ForehandTime;
	}

	public int getHis_BackhandTime() {
		return His_BackhandTime;
	}

	public void setHis_BackhandTime(int his_BackhandTime) {
		His_BackhandTime = his_BackhandTime;
	}

	public int getHis_HitAnglel() {
		return His_HitAnglel;
	}

	public void setHis_HitAnglel(int his_HitAnglel) {
		His_HitAnglel = his_HitAnglel;
	}

	public int getHis_HitPower() {
		return His_HitPower;
	}

	public void setHis_HitPower(int his_HitPower) {
		His_HitPower = his_HitPower;
	}

	public int getHis_HitSpeed() {
		return His_HitSpeed;
	}

	public void setHis_HitSpeed(int his_HitSpeed) {
		His_HitSpeed = his_HitSpeed;
	}

	public int getHis_HitMaxSpeed() {
		return His_HitMaxSpeed;
	}

	public void setHis_HitMaxSpeed(int his_HitMaxSpeed) {
		His_HitMaxSpeed = his_HitMaxSpeed;
	}

	public int getHis_HitMaxPower() {
		return His_HitMaxPower;
	}

	public void setHis_HitMaxPower(int his_HitMaxPower) {
		His_HitMaxPower = his_HitMaxPower;
	}

	public String getHis_UserId() {
		return His_UserId;
	}

	public void setHis_UserId(String his_UserId) {
		His_UserId = his_UserId;
	}

	public String getHis_EquId() {
		return His_EquId;
	}

	public void setHis_EquId(String his_EquId) {
		His_EquId = his_EquId;
	}

	public int getHis_Mode() {
		return His_Mode;
	}

	public void setHis_Mode(int his_Mode) {
		His_Mode = his_Mode;
	}

	public int getHis_Calorie() {
		return His_Calorie;
	}

	public void setHis_Calorie(int his_Calorie) {
		His_Calorie = his_Calorie;
	}

	public int getHis_Experience() {
		return His_Experience;
	}

	public void setHis_Experience(int his_Experience) {
		His_Experience = his_Experience;
	}

	public int getHis_PlayMode() {
		return His_PlayMode;
	}

	public void setHis_PlayMode(int his_PlayMode) {
		His_PlayMode = his_PlayMode;
	}

	public int getHis_SpikeTime() {
		return His_SpikeTime;
	}

	public void setHis_SpikeTime(int his_SpikeTime) {
		His_SpikeTime = his_SpikeTime;
	}

	public int getHis_PickTime() {
		return His_PickTime;
	}

	public void setHis_PickTime(int his_PickTime) {
		His_PickTime = his_PickTime;
	}

	public int getHis_JumpTime() {
		return His_JumpTime;
	}

	public void setHis_JumpTime(int his_JumpTime) {
		His_JumpTime = his_JumpTime;
	}

	public String getHis_PhoneId() {
		return His_PhoneId;
	}

	public void setHis_PhoneId(String his_PhoneId) {
		His_PhoneId = his_PhoneId;
	}

	public String getHis_MatchId() {
		return His_MatchId;
	}

	public void setHis_MatchId(String his_MatchId) {
		His_MatchId = his_MatchId;
	}

	public String getHis_DataId() {
		return His_DataId;
	}

	public void setHis_DataId(String his_DataId) {
		His_DataId = his_DataId;
	}

	public int getHis_hasUpdown() {
		return His_hasUpdown;
	}

	public void setHis_hasUpdown(int his_hasUpdown) {
		His_hasUpdown = his_hasUpdown;
	}

	/**
	 * Same behaviour as Device.parseDevice: null for null or empty input, an exception for
	 * malformed JSON, and defaults for missing keys.
	 */
	public static His parseHis(String result) {
		Gson gson = new Gson();
		His data = gson.fromJson(result, His.class);
		return data;
	}

	/**
	 * Expects a JSON array; the TypeToken makes each element a His object.
	 */
	public static List<His> parse(String result) {
		Gson gson = new Gson();
		List<His> data = gson.fromJson(result, new TypeToken<ArrayList<His>>() {
		}.getType());
		return data;
	}

}
