/*
 * Holds the SMS verification SDK's app key and secret as mutable static fields.
 */
package com.solnonix.qzsport.common;

/** 短信验证SDK的应用凭据(短信SDK应用后台注册得到) */
public class Constants {
	public static String APPKEY = "YOUR_SMS_APPKEY";
	public static String APPSECRET = "YOUR_SMS_APPSECRET";
}
