/*
 * Holds the SDK's shared app id, its result and mode codes, and the lookups for its two configured
 * base URLs.
 */
package com.pellevo.sdk.utils;

import android.content.Context;

public class SDKConstant {

	/**
	 * Mutable and read whenever a request is built, so a value set later affects only later
	 * requests.
	 */
	public static String AppId = "";
	public static final int REMBER_PWD = 1;

	public static final int UN_REMBER_PWD = -1;

	public static final int LOGOUT_SUCCESS = 1;

	public static final int LOGOUT_FAIL = -1;

	/**
	 * Many codes share the values 1 and -1, so a code has meaning only together with the callback
	 * that carries it.
	 */
	public static final int LOGIN_SUCCESS = 1;

	public static final int LOGIN_FAIL = -1;

	public static final int UN_NetWork = -101;

	public static final int INIT_SUCCESS = 1;

	public static final int INIT_FAIL = -1;

	public static final int PAY_SUCCESS = 1;

	public static final int PAY_FAIL = -1;
	public static final int PAY_CANCEL = 2;

	public static final int GOOGLE_LOGIN = 1;
	public static final int FACEBOOK_LOGIN = 2;
	public static final int REGISTER_LOGIN = 3;
	public static final int LOGIN_MAIN_UI = 4;
	public static final int SDK_USERCENTER = 5;
	public static final int SDK_SERVICE = 6;

	/**
	 * Both base URLs are looked up by property key through SDKUtils on each call.
	 */
	public static String getUrl(Context activity) {
		return SDKUtils.getPropertiesParameter(activity, "HTTP_URL");
	}
	public static String getStateUrl(Context activity) {
		return SDKUtils.getPropertiesParameter(activity, "HTTP_STATE");
	}
}
