/*
 * Runs a Facebook login from start to finish. It signs in through FacebookExternalInterface, reads
 * the user id, nick name and token from the JSON result, and sends the user id and token to the
 * server. When the server's result is "1" or "-101", it records the login through
 * SDKUtils.loginSuccess, sets LOGIN_STATE and saves the login type with the nick name. Every
 * failure goes through connectionFail. isAutoLogin is true when the call comes from
 * ExternalPlatformInerface.login, and it decides whether a failure opens the main login screen.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FaceBookListener;
import com.facebook.FacebookExternalInterface;
import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKFacebookLogin {
	private static SDKFacebookLogin mInstance = null;
	/**
	 * Kept on the singleton between the Facebook callback and the server reply;
	 * onConnectionSuccess saves it together with the login type.
	 */
	private String fbNickName = "";
	
	public static SDKFacebookLogin getInstance(){
		if(mInstance == null){
			mInstance = new SDKFacebookLogin();
		}
		return mInstance;
	}
	public void sdkFacebookLogin(final Activity activity, final boolean isAutoLogin){
		FacebookExternalInterface.getInstance().facebookInit(activity);
		FacebookExternalInterface.getInstance().facebookLogin(new FaceBookListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
			       	String uid = jsonObject.optString("userId");
			       	String nickName = jsonObject.optString("nick_name");
					String token = jsonObject.optString("access_token");
					SDKUtils.SDKLog("onLoginSuccess uid:" + uid);
					fbNickName = nickName;
					// An empty nick name shows "facebook" as the display name, but fbNickName
					// itself stays empty and is saved that way.
					if(TextUtils.isEmpty(fbNickName)){
						ExternalPlatformInerface.userName = "facebook";
					}else{
						ExternalPlatformInerface.userName = fbNickName;
					}
					facebookLogin(activity, uid, token, isAutoLogin);
				} catch (JSONException e) {
					e.printStackTrace();
					// A result that is not valid JSON is reported with the code -1.
					connectionFail(activity, -1, isAutoLogin);
				}
			}

			@Override
			public void onFail(String result) {
				SDKUtils.SDKLog("onLoginFailed");
				Toast.makeText(activity, SDKUtils.getStringValue(activity, "sdk_login_fail"), Toast.LENGTH_SHORT).show();
				connectionFail(activity, -1, isAutoLogin);
			}

			@Override
			public void onCancel() {
				connectionFail(activity, -1, isAutoLogin);
			}
		},activity);
	}
	private void facebookLogin(final Activity activity , final String facebookUid , final String facebookToken , final boolean isAutoLogin){
		HttpRequest.sdkThirdLoginFacebook(activity, new BaseListener() {

			@Override
			public void onSuccess(final int code , final String msg) {
				SDKUtils.SDKLog("sdkThirdLoginFacebook success msg:" + msg + ";code:" + code);
				onConnectionSuccess(activity, msg, isAutoLogin);
			}

			@Override
			public void onFail(final int code , final String msg) {
				SDKUtils.SDKLog("sdkThirdLoginFacebook onFail msg:" + msg + ";code:" + code);
				connectionFail(activity, -1, isAutoLogin);
			}
		}, facebookUid , facebookToken);
	
	}
	private void onConnectionSuccess(Activity activity, String result, boolean isAutoLogin) {
		// An empty server response is treated as a failure with the code -1.
		if(TextUtils.isEmpty(result)){
			connectionFail(activity, -1, isAutoLogin);
		}else{
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("result");
				// The code is compared as a string. Any other code is parsed and shown in the
				// failure message: for example, "-5" produces a toast ending in -5. A non-numeric
				// code throws, is caught below and is reported as -1.
				if(code.equals("1") ||code.equals("-101")){
					String token = jsonObject.optString("token");
					String passportName = jsonObject.optString("passportName");
					SDKUtils.loginSuccess(activity, "", token,passportName);
					ExternalPlatformInerface.LOGIN_STATE = 1;
					SDKUtils.saveLoginType(activity, SDKConstant.FACEBOOK_LOGIN , fbNickName);
					// A manual login comes from the SDKLoginMain dialog, so that dialog is closed
					// once the login succeeds.
					if(!isAutoLogin){
						SDKLoginMain.getInstance(activity).dismiss();
					}
				}else{
					connectionFail(activity, Integer.valueOf(code), isAutoLogin);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				connectionFail(activity, -1, isAutoLogin);
			}
		}
		
	}
	/**
	 * The error code is appended to the failure text. For a manual login only the toast appears
	 * and the user stays on the current screen; an automatic login also opens the main login
	 * screen.
	 */
	private void connectionFail(Activity activity, int err, boolean isAutoLogin) {
		Toast.makeText(activity, SDKUtils.getStringValue(activity, "sdk_login_fail") + err, Toast.LENGTH_SHORT).show();
		if(isAutoLogin){
			Intent intent = new Intent(activity , SDKActivity.class);
			intent.putExtra("ui_type", SDKConstant.LOGIN_MAIN_UI);// default
			activity.startActivity(intent);
		}
	}

}
