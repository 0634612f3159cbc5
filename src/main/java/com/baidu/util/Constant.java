/*
 * Holds a debug flag plus the app id, key and secret that InterfaceBaiDu hands to DkPlatform at
 * init.
 */
package com.baidu.util;

public class Constant {
	
	public static final boolean DEBUG = true;
	//开发者申请的APPID
	public static final String APPID = "YOUR_APP_ID";
	//开发者申请的appkey
	public static final String APPKEY = "YOUR_APP_KEY";
	//开发者申请的appsecret
	public static final String APPSECRET = "YOUR_APP_SECRET";
}
