/*
 * Holds one user profile as a single record: afinal maps it to the User table and parseUser, the
 * only builder here, fills it from JSON. Gson sets the private fields by exact name, so keys such
 * as "User_NickName" must match. Most values are strings, including height, weight, birth date,
 * experience and the three targets, so no numeric or date checks happen on parse. Only id, User_Id
 * and User_Hand are ints.
 */
package com.pelrorex.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The afinal annotation names the table User. id is kept apart from the User_Id value that comes
 * from JSON.
 */
@Table(name = "User")
public class User implements Serializable {
	/**
	 * 用户
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 标识id
	 */
	private int id;
	/**
	 * 用户id
	 */
	private int User_Id;
	/**
	 * 昵称
	 */
	private String User_NickName;
	/**
	 * 密码
	 */
	private String User_Pass;
	/**
	 * 手机号
	 */
	private String User_Phone;
	/**
	 * 性别
	 */
	private String User_Sex;
	/**
	 * 出生年月
	 */
	private String User_Birth;
	/**
	 * 头像
	 */
	private String User_Head;
	/**
	 * 添加时间
	 */
	private String User_AddTime;
	/**
	 * qq
	 */
	private String User_QQ;
	/**
	 * 微信
	 */
	private String User_WeChart;
	/**
	 * 身高
	 */
	private String User_Height;
	/**
	 * 体重
	 */
	private String User_Weight;
	/**
	 * 地址
	 */
	private String User_Address;
	/**
	 * 经验值
	 */
	private String User_Exp;
	/**
	 * 成就值
	 */
	private String User_Achievement;
	/**
	 * 卡路里目标
	 */
	private String User_CalorieTarget;
	/**
	 * 次数目标
	 */
	private String User_CountTarget;
	/**
	 * 时间目标
	 */
	private String User_TimeTarget;
	/**
	 * 目标类型
	 */
	private String User_TargetType;
	/**
	 * 更新时间
	 */
	private String User_UpdateTime;
	/**
	 * 左右手
	 */
	private int User_Hand;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_Id() {
		return User_Id;
	}

	public void setUser_Id(int user_Id) {
		User_Id = user_Id;
	}

	public String getUser_NickName() {
		return User_NickName;
	}

	public void setUser_NickName(String user_NickName) {
		User_NickName = user_NickName;
	}

	/**
	 * The password is just another string field. parseUser takes it from JSON as given, and the
	 * getter returns it unchanged.
	 */
	public String getUser_Pass() {
		return User_Pass;
	}

	public void setUser_Pass(String user_Pass) {
		User_Pass = user_Pass;
	}

	public String getUser_Phone() {
		return User_Phone;
	}

	public void setUser_Phone(String user_Phone) {
		User_Phone = user_Phone;
	}

	/**
	 * Sex is a string here while PaiMing's UserSex is an int, so the two cannot be compared
	 * directly without conversion.
	 */
	public String getUser_Sex() {
		return User_Sex;
	}

	public void setUser_Sex(String user_Sex) {
		User_Sex = user_Sex;
	}

	public String getUser_Birth() {
		return User_Birth;
	}

	public void setUser_Birth(String user_Birth) {
		User_Birth = user_Birth;
	}

	public String getUser_Head() {
		return User_Head;
	}

	public void setUser_Head(String user_Head) {
		User_Head = user_Head;
	}

	public String getUser_AddTime() {
		return User_AddTime;
	}

	public void setUser_AddTime(String user_AddTime) {
		User_AddTime = user_AddTime;
	}

	public String getUser_QQ() {
		return User_QQ;
	}

	public void setUser_QQ(String user_QQ) {
		User_QQ = user_QQ;
	}

	public String getUser_WeChart() {
		return User_WeChart;
	}

	public void setUser_WeChart(String user_WeChart) {
		User_WeChart = user_WeChart;
	}

	public String getUser_Height() {
		return User_Height;
	}

	public void setUser_Height(String user_Height) {
		User_Height = user_Height;
	}

	public String getUser_Weight() {
		return User_Weight;
	}

	public void setUser_Weight(String user_Weight) {
		User_Weight = user_Weight;
	}

	public String getUser_Address() {
		return User_Address;
	}

	public void setUser_Address(String user_Address) {
		User_Address = user_Address;
	}

	/**
	 * Experience is text, so comparing it as a String puts "100" before "99".
	 */
	public String getUser_Exp() {
		return User_Exp;
	}

	public void setUser_Exp(String user_Exp) {
		User_Exp = user_Exp;
	}

	public String getUser_Achievement() {
		return User_Achievement;
	}

	public void setUser_Achievement(String user_Achievement) {
		User_Achievement = user_Achievement;
	}

	/**
	 * The calorie, count and time targets are separate strings. User_TargetType is a string too,
	 * and nothing here links its value to the target it applies to.
	 */
	public String getUser_CalorieTarget() {
		return User_CalorieTarget;
	}

	public void setUser_CalorieTarget(String user_CalorieTarget) {
		User_CalorieTarget = user_CalorieTarget;
	}

	public String getUser_CountTarget() {
		return User_CountTarget;
	}

	public void setUser_CountTarget(String user_CountTarget) {
		User_CountTarget = user_CountTarget;
	}

	public String getUser_TimeTarget() {
		return User_TimeTarget;
	}

	public void setUser_TimeTarget(String user_TimeTarget) {
		User_TimeTarget = user_TimeTarget;
	}

	public String getUser_TargetType() {
		return User_TargetType;
	}

	public void setUser_TargetType(String user_TargetType) {
		User_TargetType = user_TargetType;
	}

	public String getUser_UpdateTime() {
		return User_UpdateTime;
	}

	public void setUser_UpdateTime(String user_UpdateTime) {
		User_UpdateTime = user_UpdateTime;
	}

	/**
	 * User_Hand is an int, and JSON without the key leaves it at 0.
	 */
	public int getUser_Hand() {
		return User_Hand;
	}

	public void setUser_Hand(int user_Hand) {
		User_Hand = user_Hand;
	}

	/**
	 * Parses one JSON object. An empty string returns null, malformed JSON throws
	 * JsonSyntaxException, and unknown keys are ignored.
	 */
	public static User parseUser(String json) {
		User data = new User();
		Gson gson = new Gson();
		data = gson.fromJson(json, User.class);
		return data;
	}
}
