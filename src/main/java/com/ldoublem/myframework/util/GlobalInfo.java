/*
 * Holds one shared, mutable static string, the path framework/CachePic.
 */
package com.ldoublem.myframework.util;

public class GlobalInfo {
	public static String app_pic_cach = "framework/CachePic";

}
