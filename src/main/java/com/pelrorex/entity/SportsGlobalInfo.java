/*
 * Collects app-wide settings as mutable public statics: a picture path, request codes, a database
 * version and the server endpoints. The server base comes from the "sports.server" system property
 * or a built-in default. Every endpoint name is a bare file name with no base.
 */
package com.pelrorex.entity;

public class SportsGlobalInfo {
	//图片主路径
	public static String app_pic="/lanwei/Pic/";
	/**
	 * These request codes are distinct ints, 10004 to 10006, so they can be told apart wherever
	 * they are compared.
	 */
	public static int FROMXC=10004;
	public static int FROMXJ=10005;
	//设置请求
	public static int FROMSET=10006;
	//数据库版本
	public static int appdbver=3;
	//服务器通用主域名
	public static String httpUrlFile=System.getProperty("sports.server","http://203.0.113.10:90");
	/**
	 * Both derived addresses are computed once when the class loads, so the system property must
	 * be set before first access, and later changes to httpUrlFile do not reach them. For example,
	 * httpUrl plus httpLogin gives the base followed by /API/Login.ashx.
	 */
	public static String httpUrl=httpUrlFile+"/API/";
	public static String httpWeb=httpUrlFile+"/API/View.aspx?id=";
	//登陆
	public static String httpLogin="Login.ashx";
	//注册
	public static String httpRegMessage="RegMessage.ashx";
	//验证
	public static String httpCheckMessage="CheckMessage.ashx";
	//注册
	public static String httpRegUser="RegUser.ashx";
	//忘记密码
	public static String httpForgetPass="ForgetPass.ashx";
	//修改密码
	public static String httpModfiyPass="ModifyPass.ashx";
	//修改用户信息
	public static String httpModifyUserInfo="ModifyUserInfo.ashx";
	//修改用户头像
	public static String httpModifyUserHead="ModifyUserHead.ashx";
	//获取在线播报用户详情
	public static String httpGetUserInfo="GetUserInfo.ashx";
	//获取比赛消息
	public static String httpGetNotice="GetNotice.ashx";
	//设置目标
	public static String httpSetTarget="SetTarget.ashx";
	//获取配置文件
	public static String httpGetSys="GetSys.ashx";
	//添加比赛
	public static String httpAddMatch="AddMatch.ashx";
	//获取比赛列表
	public static String httpGetMatchList="GetMatchList.ashx";
	//获取用户单项排行榜
	public static String httpGetHisRank="GetHisRankEx.ashx";
	//加入比赛
	public static String httpAddMatchMember="AddMatchMember.ashx";
	//获取比赛排名
	public static String httpGetMatchRank="GetMatchRank.ashx";
	//获取用户比赛列表
	public static String httpGetHisList="GetHisList.ashx";
	//添加用户跑步数据
    public static String httpAddHis="AddHis.ashx";
	//获取提醒列表
 	public static String httpGetRemind="GetRemind.ashx";
 	//添加提醒
 	public static String httpAddRemind="AddRemind.ashx";
 	//删除提醒
 	public static String httpDelRemind="DelRemind.ashx";
	//添加用户设备
    public static String httpAddDevice="AddDevice.ashx";
	//删除用户设备
    public static String httpDelDevice="DelDevice.ashx";
    //获取用户设备信息
    public static String httpGetDevice="GetDevice.ashx";
    
}
