/*
 * Models a ranking result as a single int rank plus a list of UserPaiMing entries. parsePaiMing
 * fills both from one JSON object with the keys "rank" and "list". Unlike the other entities it
 * carries no table annotation, so it exists only as parsed data.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class PaiMing implements Serializable {
	/**
	 * 个人排名
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 名次
	 */
	private int rank;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public List<UserPaiMing> getList() {
		return list;
	}

	public void setList(List<UserPaiMing> list) {
		this.list = list;
	}

	/**
	 * Each list item is an inner-class instance. UserExp and RankValue are strings, so ordering by
	 * them as text puts "100" before "20" unless they are first parsed to numbers.
	 */
	public class UserPaiMing implements Serializable {
		/**
		 * 用户经验值
		 */
		private String UserExp;

		public String getUserExp() {
			return UserExp;
		}

		public void setUserExp(String userExp) {
			UserExp = userExp;
		}

		/**
		 * 用户头像
		 */
		private String UserHead;

		public String getUserHead() {
			return UserHead;
		}

		public void setUserHead(String userHead) {
			UserHead = userHead;
		}

		/**
		 * 用户性别
		 */
		private int UserSex;
		/**
		 * 用户ID
		 */
		private int Userid;
		/**
		 * 用户昵称
		 */
		private String Username;
		/**
		 * 用户地址
		 */
		private String Useraddress;
		/**
		 * 比较值
		 */
		private String RankValue;
		/**
		 * 次数
		 */
		private int PlayCount;

		public int getUserSex() {
			return UserSex;
		}

		public void setUserSex(int userSex) {
			UserSex = userSex;
		}

		public int getUserid() {
			return Userid;
		}

		public void setUserid(int userid) {
			Userid = userid;
		}

		public String getUsername() {
			return Username;
		}

		public void setUsername(String username) {
			Username = username;
		}

		public String getUseraddress() {
			return Useraddress;
		}

		public void setUseraddress(String useraddress) {
			Useraddress = useraddress;
		}

		public String getRankValue() {
			return RankValue;
		}

		public void setRankValue(String rankValue) {
			RankValue = rankValue;
		}

		public int getPlayCount() {
			return PlayCount;
		}

		public void setPlayCount(int playCount) {
			PlayCount = playCount;
		}
	}

	/**
	 * Ordinary instance state despite being declared after the inner class. It stays null when the
	 * JSON has no "list" key.
	 */
	private List<UserPaiMing> list;

	/**
	 * Parses one JSON object. A missing "rank" leaves 0, and empty input returns null.
	 */
	public static PaiMing parsePaiMing(String json) {
		PaiMing data = new PaiMing();
		Gson gson = new Gson();
		data = gson.fromJson(json, PaiMing.class);
		return data;
	}
}
