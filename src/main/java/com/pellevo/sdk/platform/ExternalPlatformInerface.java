/*
 * Serves as the single entry point a host app calls to start the SDK, log in, log out and manage
 * the floating window. init stores the app id, reports the outcome through the init listener,
 * opens the local account database, fetches history accounts from the server when that database is
 * empty, and then initializes xutils. login chooses a path from the login type saved by an earlier
 * successful login: automatic Facebook or Google login, automatic account login with the first
 * stored user, or SDKActivity showing a login screen. The listeners, userName and LOGIN_STATE are
 * public statics shared with the UI classes; SDKFacebookLogin, for example, sets LOGIN_STATE and
 * userName after a server login. The host activity must forward its onActivityResult calls here so
 * the Facebook and Google clients receive their sign-in results.
 */
package com.pellevo.sdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.pellevo.sdk.gp.GoogleClient;

import com.facebook.FacebookExternalInterface;
import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.listener.SDKInitListener;
import com.pellevo.sdk.listener.SDKLoginListener;
import com.pellevo.sdk.listener.SDKLogoutListener;
import com.pellevo.sdk.listener.SDKPayListener;
import com.pellevo.sdk.platform.ui.SDKActivity;
import com.pellevo.sdk.platform.ui.SDKFacebookLogin;
import com.pellevo.sdk.platform.ui.SDKFloatingWindow;
import com.pellevo.sdk.platform.ui.SDKGoogleLogin;
import com.pellevo.sdk.platform.ui.SDKRegisterAccountLogin;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

import java.util.List;

import org.xutils.guanghu.x;

public class ExternalPlatformInerface {
	/**
	 * Created lazily by the first getInstance call; there is no synchronization, so getInstance is
	 * expected to be called from one thread.
	 */
	private static ExternalPlatformInerface mPlatformInerface = null;
	public static SDKInitListener initListener = null;
	public static SDKLoginListener loginListener = null;
	public static SDKPayListener payListener = null;
	public static SDKLogoutListener logoutListener = null;
	public static String userName = null;
	public static String passportName = null;
	public static int LOGIN_TYPE = 0;
	/**
	 * SDKFacebookLogin sets this to 1 after a successful server login, and logout sets it back to
	 * 0.
	 */
	public static int LOGIN_STATE = 0;// 0:未登录, 1：登录
	
	/**
	 * Instance field that holds the window between sdkFloatingCreate and sdkFloatingDestory; while
	 * it is null, show and hide do nothing.
	 */
	SDKFloatingWindow sdkFloatingWindow = null;
	public static ExternalPlatformInerface getInstance(){
		if(mPlatformInerface == null){
			mPlatformInerface = new ExternalPlatformInerface();
		}
		return mPlatformInerface;
	}
	public void init(Activity activity , String appId , SDKInitListener listener){
		ExternalPlatformInerface.initListener = listener;
		// All of the setup depends on a non-null listener: with a null listener the app id is not
		// stored and the database is never opened. An empty appId reports onFail but still goes on
		// to the database setup.
		if(initListener != null){
			SDKConstant.AppId = appId;
			if(!TextUtils.isEmpty(appId)){
				initListener.onSuccess(SDKConstant.INIT_SUCCESS, "success");
			}else{
				initListener.onFail(SDKConstant.INIT_FAIL, "fail");
			}
			SDKDBManager.getInstance().creatDB(activity);
			List<User> list = SDKDBManager.getInstance().findAllUsers();
			// The history fetch runs only when the local table has no users, for example on a
			// fresh install.
			if(list == null || list.size() <=0){
				getHistoryAccount(activity);
			}
			// Any exception thrown here is caught and logged, so init itself does not throw.
			try {
				x.Ext.init((Application)activity.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	/**
	 * On success, the server response is passed to saveHistoryAccount as it is; on failure,
	 * nothing is stored and the caller is not told.
	 */
	private void getHistoryAccount(final Activity activity){
		HttpRequest.sdkGetHistoryAccount(activity, new BaseListener() {
			
			@Override
			public void onSuccess(int code, String msg) {
				SDKUtils.saveHistoryAccount(activity, msg);
				SDKUtils.SDKLog("getHistoryAccount:" + msg);
			}
			
			@Override
			public void onFail(int code, String err) {
				
			}
		});
	}
	public void login(Activity activity , SDKLoginListener listener){
		ExternalPlatformInerface.loginListener = listener;
		// The value read here was saved by an earlier successful login, as saveLoginType does in
		// SDKFacebookLogin. Passing true marks the call as an automatic login, so a failure falls
		// back to the main login screen.
		if(SDKUtils.getLoginType(activity) == SDKConstant.FACEBOOK_LOGIN){//facebook
			SDKFacebookLogin.getInstance().sdkFacebookLogin(activity, true);
		}else if(SDKUtils.getLoginType(activity) == SDKConstant.GOOGLE_LOGIN){//google
			SDKGoogleLogin.getInstance().sdkGoogleLogin(activity, true);
		}else if(SDKUtils.getLoginType(activity) == SDKConstant.REGISTER_LOGIN){//账号登录
			SDKDBManager.getInstance().creatDB(activity);
			List<User> list = SDKDBManager.getInstance().findAllUsers();
			// Only the first stored user is tried. The register-login screen opens when there are
			// no users, or when that first user's name or password is empty.
			if(list != null && list.size() > 0){
				String userName = list.get(0).getUserName();
				String password = list.get(0).getPassword();
				if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
					SDKRegisterAccountLogin.getInstance().sdkRegisterAccountLogin(activity, userName, password, true);
				}else{
					Intent intent = new Intent(activity , SDKActivity.class);
					intent.putExtra("ui_type", SDKConstant.REGISTER_LOGIN);
					activity.startActivity(intent);
				}
			}else{
				Intent intent = new Intent(activity , SDKActivity.class);
				intent.putExtra("ui_type", SDKConstant.REGISTER_LOGIN);
				activity.startActivity(intent);
			}
			
			
		}else{
			Intent intent = new Intent(activity , SDKActivity.class);
			intent.putExtra("ui_type", SDKConstant.LOGIN_MAIN_UI);// default
			activity.startActivity(intent);
		}
	}
	public void logout(Activity activity , SDKLogoutListener listener){
		ExternalPlatformInerface.logoutListener = listener;
		SDKUtils.clearLoginType(activity);
		LOGIN_STATE = 0;
		// The listener is notified before the floating window is torn down and before the Google
		// and Facebook sign-outs run.
		if(logoutListener != null){
			logoutListener.onSuccess(SDKConstant.LOGOUT_SUCCESS, "success");
		}
		sdkFloatingDestory();
		GoogleClient.getInstance().onClearDefaultAccount();
		FacebookExternalInterface.getInstance().facebookLogout();
	}
	public void sdkFloatingCreate(Activity activity){
		sdkFloatingWindow = SDKFloatingWindow.getInstance(activity);
	}
	public void sdkFloatingDestory(){
		if(sdkFloatingWindow != null){
			sdkFloatingWindow.floatingDestory();
			sdkFloatingWindow = null;
		}
	}
	public void sdkShowFloating(){
		if(sdkFloatingWindow != null){
			sdkFloatingWindow.show();
		}
	}
	public void sdkHideFloating(){
		if(sdkFloatingWindow != null){
			sdkFloatingWindow.dismiss();
		}
	}
	/**
	 * The database is closed here; init and login call creatDB again before using it.
	 */
	public void sdkRelease(Activity activity){
		SDKDBManager.getInstance().closeDBUtils();
		sdkFloatingDestory();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookExternalInterface.getInstance().onActivityResult(requestCode, resultCode, data);
		GoogleClient.getInstance().onActivityResult(requestCode, resultCode, data);
	}

}
