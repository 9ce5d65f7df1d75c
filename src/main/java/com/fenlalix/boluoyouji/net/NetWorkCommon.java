/*
 * Shared constants for server requests: endpoint URLs, the request key, device descriptors and
 * avatar type codes. Each host root comes from the "app.server" system property when it is set,
 * else from a built-in default. Both URLs are therefore fixed once, when the class loads.
 */
package com.fenlalix.boluoyouji.net;

import android.content.Context;
import android.os.Build;

import com.fenlalix.boluoyouji.common.data.UserInfo;

public final class NetWorkCommon {
	private static String apiHead = "http://b2c.api-host.example/";
	private static String uploadHead = "http://test.upload-host.example/";

	public static final String apiUrl = getApiHead() + "ApiService.ashx";
	public static final String uploadUrl = getUploadHead() + "ApiService.ashx";

	public final static String key = "YOUR_API_KEY";// 密码
	public final static String phoneType = "0";// 手机类型
	/**
	 * Brand and model are joined with "&", so brand X with model Y gives "X&Y".
	 */
	public final static String phoneModel = Build.BRAND + "&" + Build.MODEL;// 手机型号
	public final static String phoneVersion = Build.VERSION.RELEASE;// 手机系统版本
	
	public static final String AVATAR_TYPE_0 = "0";// 个人头像
	public static final String AVATAR_TYPE_1 = "1";// 话题头像
	public static final String AVATAR_TYPE_2 = "2";// 活动头像
	public static final String AVATAR_TYPE_3 = "3";// 俱乐部头像
	public static final String AVATAR_TYPE_4 = "4";// 工作室头像
	public static final String AVATAR_EXT_JPG = "jpg";
	public static final String AVATAR_EXT_PNG = "png";

	public static String getApiHead() {
		apiHead = getHost("http://www.api-host.example/");
		return apiHead;
	}

	public static String getUploadHead() {
		uploadHead = getHost("http://www.upload-host.example/");
		return uploadHead;
	}

	/**
	 * The server the app is pointed at (the "app.server" setting), else the given host
	 */
	public static String getHost(String defaultHost) {
		return System.getProperty("app.server", defaultHost);
	}

	public static String getSessionId(Context context) {
		String s = UserInfo.getSession(context);
		String str = "?";
		if (!s.equals("")) {
		}
		return str;
	}
}
