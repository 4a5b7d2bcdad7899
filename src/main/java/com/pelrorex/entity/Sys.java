/*
 * Holds one system configuration record, stored by afinal in the Sys table and produced from JSON
 * by parseSys. It carries a name and state plus a download address, version and release note for
 * each of two platforms. All of these are strings, so nothing is checked or converted on parse.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * id is kept separate from Sys_Id, which comes from JSON.
 */
@Table(name = "Sys")
public class Sys implements Serializable {
	/**
	 * 系统
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 标识id
	 */
	private int id;
	/**
	 * 系统id
	 */
	private int Sys_Id;
	/**
	 * 系统名称
	 */
	private String Sys_Name;
	/**
	 * 状态
	 */
	private String Sys_State;
	/**
	 * 安卓下载地址
	 */
	private String Sys_AndroidUrl;
	/**
	 * 安卓版本
	 */
	private String Sys_AndroidVersion;
	/**
	 * 安卓版本描述
	 */
	private String Sys_AndroidReleaseNote;
	/**
	 * ios下载地址
	 */
	private String Sys_IOSUrl;
	/**
	 * ios版本
	 */
	private String Sys_IOSVersion;
	/**
	 * ios版本描述
	 */
	private String Sys_IOSReleaseNote;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSys_Id() {
		return Sys_Id;
	}

	public void setSys_Id(int sys_Id) {
		Sys_Id = sys_Id;
	}

	public String getSys_Name() {
		return Sys_Name;
	}

	public void setSys_Name(String sys_Name) {
		Sys_Name = sys_Name;
	}

	public String getSys_State() {
		return Sys_State;
	}

	public void setSys_State(String sys_State) {
		Sys_State = sys_State;
	}

	public String getSys_AndroidUrl() {
		return Sys_AndroidUrl;
	}

	public void setSys_AndroidUrl(String sys_AndroidUrl) {
		Sys_AndroidUrl = sys_AndroidUrl;
	}

	/**
	 * Versions are text, and comparing them as Strings is lexicographic, so "1.10" sorts before
	 * "1.9".
	 */
	public String getSys_AndroidVersion() {
		return Sys_AndroidVersion;
	}

	public void setSys_AndroidVersion(String sys_AndroidVersion) {
		Sys_AndroidVersion = sys_AndroidVersion;
	}

	public String getSys_AndroidReleaseNote() {
		return Sys_AndroidReleaseNote;
	}

	public void setSys_AndroidReleaseNote(String sys_AndroidReleaseNote) {
		Sys_AndroidReleaseNote = sys_AndroidReleaseNote;
	}

	public String getSys_IOSUrl() {
		return Sys_IOSUrl;
	}

	public void setSys_IOSUrl(String sys_IOSUrl) {
		Sys_IOSUrl = sys_IOSUrl;
	}

	public String getSys_IOSVersion() {
		return Sys_IOSVersion;
	}

	public void setSys_IOSVersion(String sys_IOSVersion) {
		Sys_IOSVersion = sys_IOSVersion;
	}

	public String getSys_IOSReleaseNote() {
		return Sys_IOSReleaseNote;
	}

	public void setSys_IOSReleaseNote(String sys_IOSReleaseNote) {
		Sys_IOSReleaseNote = sys_IOSReleaseNote;
	}

	/**
	 * Parses one JSON object into a Sys. Keys must match field names such as "Sys_AndroidVersion"
	 * exactly. Missing keys leave null or 0, and empty input returns null.
	 */
	public static Sys parseSys(String json) {
		Sys data = new Sys();
		Gson gson = new Gson();
		data = gson.fromJson(json, Sys.class);
		return data;
	}

}
