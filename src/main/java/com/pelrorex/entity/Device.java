/*
 * Device record stored by afinal's ORM in table "Device" and read from JSON with Gson,
 * Serializable so it can travel in intent extras. Gson matches JSON keys to the field names
 * exactly, so capitalised names such as Device_Name must keep the spelling the JSON uses, and
 * renaming a field silently leaves it at its default.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "Device")
public class Device implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Separate from Device_Id; parsed JSON leaves it 0 unless the input has an "id" key.
	 */
	private int id;
	private int Device_Id;
	private String Device_Name;
	private int Device_Type;
	private int Device_Level;
	private String Device_Key;
	private int Device_User;
	private String Device_AddTime;
	private int Device_CalorieTarget;
	private int Device_CountTarget;
	private int Device_TimeTarget;
	private int Device_TargetType;// 标示练习是时间还是计数 1 计数 2计时
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDevice_Id() {
		return Device_Id;
	}

	public void setDevice_Id(int device_Id) {
		Device_Id = device_Id;
	}

	public String getDevice_Name() {
		return Device_Name;
	}

	public void setDevice_Name(String device_Name) {
		Device_Name = device_Name;
	}

	public int getDevice_Type() {
		return Device_Type;
	}

	public void setDevice_Type(int device_Type) {
		Device_Type = device_Type;
	}

	public int getDevice_Level() {
		return Device_Level;
	}

	public void setDevice_Level(int device_Level) {
		Device_Level = device_Level;
	}

	public String getDevice_Key() {
		return Device_Key;
	}

	public void setDevice_Key(String device_Key) {
		Device_Key = device_Key;
	}

	public int getDevice_User() {
		return Device_User;
	}

	public void setDevice_User(int device_User) {
		Device_User = device_User;
	}

	public String getDevice_AddTime() {
		return Device_AddTime;
	}

	public void setDevice_AddTime(String device_AddTime) {
		Device_AddTime = device_AddTime;
	}

	public int getDevice_CalorieTarget() {
		return Device_CalorieTarget;
	}

	public void setDevice_CalorieTarget(int device_CalorieTarget) {
		Device_CalorieTarget = device_CalorieTarget;
	}

	public int getDevice_CountTarget() {
		return Device_CountTarget;
	}

	public void setDevice_CountTarget(int device_CountTarget) {
		Device_CountTarget = device_CountTarget;
	}

	public int getDevice_TimeTarget() {
		return Device_TimeTarget;
	}

	public void setDevice_TimeTarget(int device_TimeTarget) {
		Device_TimeTarget = device_TimeTarget;
	}

	public int getDevice_TargetType() {
		return Device_TargetType;
	}

	public void setDevice_TargetType(int device_TargetType) {
		Device_TargetType = device_TargetType;
	}

	/**
	 * Gson returns null for a null or empty string and throws on malformed JSON; keys absent from
	 * the input leave ints at 0 and strings at null.
	 */
	public static Device parseDevice(String result) {
		Gson gson = new Gson();
		Device data = gson.fromJson(result, Device.class);
		return data;
	}

	/**
	 * The anonymous TypeToken keeps the element type, so elements come back as Device objects; the
	 * input must be a JSON array, for example two objects in brackets give a list of two.
	 */
	public static List<Device> parse(String result) {
		Gson gson = new Gson();
		List<Device> data = gson.fromJson(result, new TypeToken<ArrayList<Device>>() {
		}.getType());
		return data;
	}
}
