/*
 * Logs in a registered account through HttpRequest.sdkLogin and handles both outcomes. A non-empty
 * success reply stores or updates the User in SDKDBManager and sets LOGIN_STATE to 1. Unless the
 * call is an automatic login, it also closes the login dialogs, then hands token and passportName
 * to SDKUtils.loginSuccess. Failures map a result code to a toast. For automatic logins they also
 * start SDKActivity with ui_type REGISTER_LOGIN.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

import org.json.JSONObject;

public class SDKRegisterAccountLogin {
	
	private static SDKRegisterAccountLogin mInstance = null;
	
	/**
	 * Lazily created holder with no state of its own. The activity is passed on each call instead.
	 */
	public static SDKRegisterAccountLogin getInstance(){
		if(mInstance == null){
			mInstance = new SDKRegisterAccountLogin();
		}
		return mInstance;
	}
	
	public  void sdkRegisterAccountLogin(final Activity context, final String userName, final String password, final boolean isAutoLogin) {
		HttpRequest.sdkLogin(context, new BaseListener() {

			public void onSuccess(int code, String msg) {
				// An empty success body counts as a failure, using the code the callback received.
				if (TextUtils.isEmpty(msg)) {
					loginFail(context, code,isAutoLogin);
				} else {
					User user = new User();
					user.setUserName(userName);
					if(SDKUtils.isRemberPwd(context)){
						user.setPassword(password);
					}else{
						user.setPassword("");
					}
					user.setLastLoginTime(System.currentTimeMillis());
					user.setStatus(0);
					user.setVisitor(0);
					SDKDBManager.getInstance().creatDB(context);
					// isExits picks updateUser for a user the store already reports, and saveUser
					// otherwise.
					if(SDKDBManager.getInstance().isExits(user)){
						// 如果有这条数据，则更新一下
						SDKDBManager.getInstance().updateUser(user);
					}else{
						SDKDBManager.getInstance().saveUser(user);
					}
					
					ExternalPlatformInerface.LOGIN_STATE =1;
					if(!isAutoLogin){
						// 如果不是自动登录，则隐藏界面
						SDKLoginMain.getInstance(context).dismiss();
						SDKPlaformLogin.getInstance(context).dismiss();
					}

					// The JSON is parsed only after the store and LOGIN_STATE have changed. A
					// parse error therefore leaves those changes in place but skips saveLoginType
					// and loginSuccess.
					try {
						JSONObject jsonObject = new JSONObject(msg);
						SDKUtils.saveLoginType(context, SDKConstant.REGISTER_LOGIN);
						String token = jsonObject.optString("token");
						String passportName = jsonObject.optString("passportName");
						SDKUtils.loginSuccess(context, userName, token,passportName);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}

			// The failure code is taken from the body's result field; for example,
			// {"result":"-109"} shows the wrong-name-or-password toast. A missing result gives "",
			// which Integer.valueOf rejects, so the catch falls back to the callback's code.
			public void onFail(int code, String msg) {
				if (TextUtils.isEmpty(msg)) {
					loginFail(context, code,isAutoLogin);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(msg);
						String result = jsonObject.optString("result");
						loginFail(context, Integer.valueOf(result),isAutoLogin);
					} catch (Exception e) {
						e.printStackTrace();
						loginFail(context, code,isAutoLogin);
					}
				}
			}
		}, userName, password);
	}
	
	/**
	 * -108 means the account does not exist and -109 means wrong credentials. Every other code
	 * gets the generic login-failed text.
	 */
	private void loginFail(Activity context,int code,boolean isAuto) {
		switch (code) {
		case -108:
			Toast.makeText(context, SDKUtils.getStringValue(context, "sdk_account_not_exits"),
			Toast.LENGTH_SHORT).show();
			break;
		case -109:
			Toast.makeText(context, SDKUtils.getStringValue(context, "sdk_userorname_not_right"),
			Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, SDKUtils.getStringValue(context, "sdk_login_fail"),
			Toast.LENGTH_SHORT).show();
			break;
		}
		if(isAuto){
			SDKUtils.SDKLog("loginFail:"+isAuto);
			Intent intent = new Intent(context, SDKActivity.class);  
			intent.putExtra("ui_type", SDKConstant.REGISTER_LOGIN);  
			context.startActivity(intent);
		}
	}

}
