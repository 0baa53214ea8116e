/*
 * Sends a one-time device activation POST to the server and records success, so later calls return
 * early. device_activation reads the endpoint from the asset config, the game id from manifest
 * meta-data and the device id from BaseSDKUtils, then signs the request. Only onSuccess sets the
 * activation flag, so a failed request is tried again on the next call.
 */
package com.meldatra.cn.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.pellevo.sdk.utils.MD5;

import org.xutils.guanghu.common.Callback;
import org.xutils.guanghu.http.RequestParams;
import org.xutils.guanghu.x;

public class BaseSDKHttpRequset {
	
	/**
	 * 游戏激活方法，该方法为一次行激活，激活后不再执行
	 * 
	 */
	public static void device_activation(final Activity activity){
		
		// The flag is 1 only after a successful activation response. It also reads as done when
		// the preferences can't be read.
		if(BaseSDKUtils.isDeviceIdRem(activity)){
			return;
		}
		
		String http_url = BaseSDKUtils.getPropertiesParameter(activity, "HTTP_Activation");
		BaseSDKUtils.logD("gameActivation http_url:"+http_url);
		
		// Initialises the x HTTP client with the application context, which must happen before
		// x.http() is used below.
		x.Ext.init((Application) activity.getApplicationContext()); 
		String gameID = BaseSDKUtils.getMetaParam(activity, "App_Id");
		String deviceId = BaseSDKUtils.getDeviceID(activity);
		try {
			RequestParams params = new RequestParams(http_url);
			params.addBodyParameter("gameId", gameID);
			params.addBodyParameter("deviceId", deviceId);
			params.addBodyParameter("osVersion", Build.VERSION.SDK_INT+"");
			params.addBodyParameter("packageName", activity.getPackageName());
			params.addBodyParameter("gameVersion", BaseSDKUtils.getVersionCode(activity));
			params.addBodyParameter("channelId", "1");
			// The key is the MD5 of the game id followed directly by the device id; for example,
			// id "10" and device "ab" hash the text "10ab".
			params.addBodyParameter("key", MD5.getMD5(gameID+deviceId));
			BaseSDKUtils.logD("gameActivation params:"+params);
		    x.http().post(params, new Callback.CommonCallback<String>() {
		        @Override
		        public void onSuccess(String msg) {
		        	BaseSDKUtils.logD("gameActivation onSuccess:"+msg);
		        	// This is the only place the flag is set, after the server answers. onError
		        	// leaves it at 0.
		        	BaseSDKUtils.remberDeviceSet(activity, 1);
		        }
		        @Override
		        public void onError(Throwable throwable, boolean isOnCallback) {
		        	BaseSDKUtils.logD("gameActivation onError:"+throwable);
		        }
		        @Override
		        public void onCancelled(Callback.CancelledException cex) {}
		        @Override
		        public void onFinished() {}
		    });
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
