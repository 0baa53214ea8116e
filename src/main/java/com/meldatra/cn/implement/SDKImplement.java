/*
 * Holds the SDK logic behind the external interface, tying together the pellevo platform
 * (ExternalPlatformInerface), GooglePay billing, AppsFlyer tracking and Facebook. Init, login,
 * logout and pay post their work to the UI thread and turn platform callbacks into JSON strings
 * such as {"result":1,"message":"success"} or {"result":-1,"message":"fail"} for the game's
 * listeners. GooglePay is initialized only after platform init succeeds. A successful login shows
 * the floating window, which onResume and onPause then show and hide and onDestory releases.
 */
package com.meldatra.cn.implement;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookExternalInterface;
import com.pellevo.pay.implement.GooglePay;
import com.pellevo.pay.implement.GooglePayListener;
import com.pellevo.sdk.listener.SDKInitListener;
import com.pellevo.sdk.listener.SDKLoginListener;
import com.pellevo.sdk.listener.SDKLogoutListener;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.platform.ui.SDKActivity;
import com.pellevo.sdk.utils.SDKConstant;
import com.meldatra.cn.listener.SDKInterfaceExitListener;
import com.meldatra.cn.listener.SDKInterfaceInitListener;
import com.meldatra.cn.listener.SDKInterfaceLoginListener;
import com.meldatra.cn.listener.SDKInterfaceLogoutListener;
import com.meldatra.cn.listener.SDKInterfacePayListener;
import com.meldatra.cn.plugin.AppCollapse;
import com.meldatra.cn.utils.BaseSDKHttpRequset;
import com.meldatra.cn.utils.BaseSDKUtils;
import com.meldatra.cn.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SDKImplement
 * @Description: SDK逻辑接口管理类
 */
public class SDKImplement {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static SDKImplement mImplement = null;

	// 单例接口
	public static SDKImplement getInstance() {
		if (mImplement == null)
			mImplement = new SDKImplement();
		return mImplement;
	}

	/**
	 * @param : activity:Android上下文;
	 * @param : listener:监听;
	 * @param: 初始化 
	 */
	public void init(final Activity activity, final SDKInterfaceInitListener listener) {

		// All init steps, including device activation, run inside this runnable on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Exceptions from AppCollapse init are caught and printed, so device activation
				// and platform init still run.
				try {
					AppCollapse.getInstance().appCollapseInit(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BaseSDKHttpRequset.device_activation(activity);
				String appId = BaseSDKUtils.getMetaParam(activity, "App_Id");
				// The App_Id value read by BaseSDKUtils.getMetaParam is passed to the platform's
				// init.
				ExternalPlatformInerface.getInstance().init(activity, appId, new SDKInitListener() {
					
					@Override
					public void onSuccess(int code, String msg) {
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("result", 1);
							jsonObject.put("message", "success");
							listener.initSuccess(jsonObject.toString());
							// GooglePay is initialized only after initSuccess returns. If building
							// the JSON or the listener throws, GooglePay init is skipped, because
							// both share one try block.
							GooglePay.getInstance().init(activity);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(int code, String msg) {
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("result", -1);
							jsonObject.put("message", "fail");
							listener.initFail(jsonObject.toString());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onLogoutFinish(int code, String msg) {
						try{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("result", 1);
							jsonObject.put("message", "success");
							// A logout that the platform reports is passed to the game as
							// switchAccount with code 1 and a success JSON.
							listener.switchAccount(1, jsonObject.toString());//重启游戏
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * @param : listener:监听;
	 * @param: 海外登录接口
	 */
	public void login(final Activity activity, final SDKInterfaceLoginListener loginListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ExternalPlatformInerface.getInstance().login(activity, new SDKLoginListener() {
					
					@Override
					public void onSuccess(int code, String msg) {
						// The platform's login message is passed on unchanged, unlike the other
						// calls, which build their own JSON.
						loginListener.loginSuccess(msg);
						createFloating(activity);
						BaseSDKUtils.logD("onSuccess code:"+code+";logininfo:"+msg);
						appflyerTrackEventLogin(activity);
					}
					
					@Override
					public void onFail(int code, String msg) {
						loginListener.loginFail(msg);
					}
				});
				// The permission request is issued right after login starts, without waiting for
				// the login result.
				PermissionUtils.requestPermission(activity);
			}
		});
	}

	public void enterGame(Activity activity, String... paramter) {
	}

	/**
	 * @param : listener:监听;
	 * @param: 海外登出接口
	 */
	public void logout(final Activity activity, final SDKInterfaceLogoutListener logoutListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ExternalPlatformInerface.getInstance().logout(activity, new SDKLogoutListener() {
					
					@Override
					public void onSuccess(int code, String msg) {
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("result", 1);
							jsonObject.put("message", "success");
							logoutListener.logoutSuccess(jsonObject.toString());
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(int code, String msg) {
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("result", -1);
							jsonObject.put("message", "fail");
							logoutListener.logoutFail(jsonObject.toString());
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	/**
	 * @param : userId:用户id
	 * @param : productId:商品id
	 * @param : gameCustomInfo:透传参数
	 * @param : amount:支付总金额
	 * @param : productName:商品名称
	 * @param: 海外支付接口
	 */
	public void pay(final Activity activity, final String userId, final String gameId,final String serverId, final String productId, final String gameCustomInfo,
			final String amount, final String productDes, final String productName, final String ext,

			final SDKInterfacePayListener sdkPayListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each GooglePay outcome is turned into result 1 or -1 JSON. productName is used
				// only for the AppsFlyer purchase event after success.
				GooglePay.getInstance().pay(activity, productId, gameId,userId, serverId, amount, amount, gameCustomInfo, new GooglePayListener() {
					
					@Override
					public void onSuccess(String msg) {
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("result", 1);
							jsonObject.put("message", "success");
							sdkPayListener.paySuccess(jsonObject.toString());
							// Runs after paySuccess returns. If the listener throws, the purchase
							// is not tracked.
							appflyerTrackEventPay(activity, amount, productName, productId);
						} catch (Exception e){
							e.printStackTrace();
						}						
					}
					
					@Override
					public void onFailed(int code) {
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("result", -1);
							jsonObject.put("message", "fail");
							sdkPayListener.payFail(jsonObject.toString());
						} catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel(String msg) {
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("result", -1);
							jsonObject.put("message", "fail");
							sdkPayListener.payFail(jsonObject.toString());
						} catch (Exception e){
							e.printStackTrace();
						}		
					}
				});
			}
		}); 
	}
	
	/**
	 * Sends an af_purchase event with the currency fixed to USD and the CHANNEL meta value as its
	 * description. For example, price "4.99", product "Gems" and sku "gem_100" give af_revenue
	 * "4.99", af_content_type "Gems" and af_content_id "gem_100". Any exception is printed and
	 * ignored.
	 */
	private void appflyerTrackEventPay(Activity activity, String price,
			String product, String sku){
		try {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", price);
		eventValue.put("af_content_type",product);
		eventValue.put("af_content_id", sku);
		eventValue.put("af_currency","USD");
		eventValue.put("af_description",BaseSDKUtils.getMetaParam(activity, "CHANNEL"));
		AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends af_login with an empty value map.
	 */
	private void appflyerTrackEventLogin(Activity activity){
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	
	public void onCreate(Activity activity){
		// AppsFlyer tracking starts on the Application using the AppsFlyer_Dev_Key meta value.
		// Facebook is then initialized before its onCreate runs.
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), BaseSDKUtils.getMetaParam(activity, "AppsFlyer_Dev_Key"));
		
		FacebookExternalInterface.getInstance().facebookInit(activity);
		FacebookExternalInterface.getInstance().onCreate(activity);
	}
	
	/**
	 * The floating window must be created before it can be shown, so the order of these two calls
	 * matters.
	 */
	public void createFloating(Activity activity) {
		ExternalPlatformInerface.getInstance().sdkFloatingCreate(activity);
		ExternalPlatformInerface.getInstance().sdkShowFloating();
	}

	public void userCenter(Activity activity) {
		Intent intent = new Intent(activity, SDKActivity.class);
		// The ui_type extra tells SDKActivity to open the user center screen.
		intent.putExtra("ui_type", SDKConstant.SDK_USERCENTER);
		activity.startActivity(intent);
	}

	public void onResume(){
		try{
			// Exceptions are printed and swallowed, so the lifecycle callback always returns
			// normally.
			ExternalPlatformInerface.getInstance().sdkShowFloating();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onPause(){
		try{
			ExternalPlatformInerface.getInstance().sdkHideFloating();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Has no work to do at stop.
	 */
	public void onStop(){
	}
	
	public void onDestory(Activity activity){
		ExternalPlatformInerface.getInstance().sdkRelease(activity);
	}
	
	/**
	 * @Title:onActivityResult
	 * @Description:返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both handlers, the platform first and GooglePay second.
		ExternalPlatformInerface.getInstance().onActivityResult(requestCode, resultCode, data);
		GooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	public void sdkExit(Activity activity,SDKInterfaceExitListener listener){
		// A null listener makes this call do nothing. Otherwise success is reported at once,
		// without finishing the activity.
		if(listener != null){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", 1);
				jsonObject.put("message", "success");
				listener.exitSuccess(jsonObject.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

}
