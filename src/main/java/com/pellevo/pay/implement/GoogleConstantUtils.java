/*
 * Shared helpers for the payment code: a debug logger, the billing server endpoints, and lookups
 * of settings from a bundled asset file, app resources and manifest meta-data.
 */
package com.pellevo.pay.implement;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * 常量定义
 * 
 */

public class GoogleConstantUtils 
{
	public static void SDKLog(String msg) {
		Log.d("pellevo_sdk", msg);
	}
	
	public static final String PRE_PAY_URL = "https://billing.example/eChargingSystem/chargeOrder.do";
	public static final String CONSUME_URL = "https://billing.example/eChargingSystem/chargeByGoogle.do";
	
	/**
	 * Opens and parses the asset on every call. Returns null when the key is absent or the file
	 * cannot be read.
	 */
	public static String getProperties(Context ctx, String key) {
		String result = null;
		try (InputStream stream = ctx.getAssets().open("google_pay.cfg")) {
			Properties properties = new Properties();
			properties.load(stream);
			result = properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Looks up a resource by name in the app's own package; getIdentifier returns 0 when no such
	 * resource exists.
	 */
	public static int getResourceId(Activity activity, String name, String type){
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
	
	/**
	 * Returns an empty string when there is no meta-data, no such key, or the lookup throws.
	 * Values that are not strings are converted with toString.
	 */
	public static String getMetaParam(Activity activity, String key) {
		String value = "";
		try {
			ApplicationInfo appInfo = activity.getApplicationContext().getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				Object object = appInfo.metaData.get(key);
				if (object != null) {
					value = object.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
