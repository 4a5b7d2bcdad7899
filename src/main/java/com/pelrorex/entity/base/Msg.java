/*
 * Holds one server message (a numeric type, a title and a content text) and builds one Msg, or a
 * list of them, from JSON with Gson, which maps each JSON key to the field of the same name, such
 * as MsgType.
 */
package com.pelrorex.entity.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Msg implements Serializable {

	private static final long serialVersionUID = 1L;

	private int MsgType;

	private String MsgTitle;

	private String MsgContent;

	public int getMsgType() {
		return MsgType;
	}

	public void setMsgType(int msgType) {
		MsgType = msgType;
	}

	public String getMsgTitle() {
		return MsgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		MsgTitle = msgTitle;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}

	public static List<Msg> parse(String string) {
		List<Msg> data = new ArrayList<>();
		Gson gson = new Gson();
		// The anonymous TypeToken keeps the generic element type ArrayList<Msg>, which a plain
		// class literal loses to erasure, so Gson builds Msg objects and not maps; the list
		// created above is always replaced.
		Type type = new TypeToken<ArrayList<Msg>>() {
		}.getType();
		data = gson.fromJson(string, type);
		return data;
	}

	public static Msg parseMsg(String string) {
		Msg data = new Msg();
		Gson gson = new Gson();
		data =  gson.fromJson(string, Msg.class);
		return data;
	}

}
