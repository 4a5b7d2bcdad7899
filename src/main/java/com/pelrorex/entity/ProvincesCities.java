package com.pelrorex.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A province or a city, read from the assets file/provinces and file/cities (JSON arrays).
 */
public class ProvincesCities {
	/**
	 * 标识id
	 */
	private String id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 城市所属省份的id
	 */
	private String fid;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFid() {
		return fid;
	}

	public static List<ProvincesCities> parse(String json) {
		List<ProvincesCities> data = new ArrayList<ProvincesCities>();
		Gson gson = new Gson();
		data = gson.fromJson(json, new TypeToken<ArrayList<ProvincesCities>>() {
		}.getType());
		return data;
	}
}
