/*
 * Holds one notice record. It is stored through afinal in the Notice table and built from JSON by
 * Gson, which matches keys such as "Notice_Title" to the field names exactly.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "Notice")
public class Notice implements Serializable {
	/**
	 * 消息
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 标识id
	 */
	private int id;
	/**
	 * 消息id
	 */
	private int Notice_Id;
	/**
	 * 消息标题
	 */
	private String Notice_Title;
	/**
	 * 消息描述
	 */
	private String Notice_Content;
	/**
	 * 链接地址
	 */
	private String Notice_Url;
	/**
	 * 添加时间
	 */
	private String Notice_AddTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNotice_Id() {
		return Notice_Id;
	}

	public void setNotice_Id(int notice_Id) {
		Notice_Id = notice_Id;
	}

	public String getNotice_Title() {
		return Notice_Title;
	}

	public void setNotice_Title(String notice_Title) {
		Notice_Title = notice_Title;
	}

	public String getNotice_Content() {
		return Notice_Content;
	}

	public void setNotice_Content(String notice_Content) {
		Notice_Content = notice_Content;
	}

	/**
	 * Notice_Url is plain text, and nothing checks its format.
	 */
	public String getNotice_Url() {
		return Notice_Url;
	}

	public void setNotice_Url(String notice_Url) {
		Notice_Url = notice_Url;
	}

	public String getNotice_AddTime() {
		return Notice_AddTime;
	}

	public void setNotice_AddTime(String notice_AddTime) {
		Notice_AddTime = notice_AddTime;
	}

	/**
	 * Turns a JSON array into an ArrayList<Notice>, using a TypeToken to keep the element type.
	 * Null or empty input gives null, not an empty list. Unlike Match, this class has no
	 * single-object parser.
	 */
	public static List<Notice> parse(String json) {
		List<Notice> data = new ArrayList<Notice>();
		Gson gson = new Gson();
		data = gson.fromJson(json, new TypeToken<ArrayList<Notice>>() {
		}.getType());
		return data;
	}

}
