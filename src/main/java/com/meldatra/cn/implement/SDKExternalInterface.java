/*
 * Adapts the game-facing SDKJavaInterface calls to the shared SDKImplement singleton. Each
 * override first runs the superclass version and then forwards to SDKImplement; all but SDKPay
 * also log their parameter. The paramter strings are only logged and are never parsed, except in
 * facebookShare. facebookShare reads a JSON request, picks either a link share or a local picture
 * share, and reports back as JSON that echoes the request's missionid. checkApp asks the
 * PackageManager whether a package is installed.
 */
package com.meldatra.cn.implement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.FaceBookListener;
import com.facebook.FacebookExternalInterface;
import com.meldatra.cn.SDKJavaInterface;
import com.meldatra.cn.listener.SDKInterfaceExitListener;
import com.meldatra.cn.listener.SDKInterfaceInitListener;
import com.meldatra.cn.listener.SDKInterfaceLoginListener;
import com.meldatra.cn.listener.SDKInterfaceLogoutListener;
import com.meldatra.cn.listener.SDKInterfacePayListener;
import com.meldatra.cn.listener.SDKInterfaceShareListener;
import com.meldatra.cn.utils.BaseSDKUtils;

import org.json.JSONObject;

/**
 * @ClassName: SDKExternalInterface
 * @Description: 外部接口调用管理
 *
 */
public class SDKExternalInterface extends SDKJavaInterface {

	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static SDKExternalInterface mInstance = null;

	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static SDKExternalInterface getInstance() {
		if (mInstance == null)
			mInstance = new SDKExternalInterface();
		return mInstance;
	}

	@Override
	public void SDKInit(SDKInterfaceInitListener listener, Activity activity, String paramter) {
		super.SDKInit(listener, activity, paramter);
		BaseSDKUtils.logD("SDKInit parameter:" + paramter);
		// init hands its work to runOnUiThread, while onCreate runs directly inside this call.
		// AppsFlyer and Facebook setup therefore do not wait for the init result, and the paramter
		// string is only logged.
		SDKImplement.getInstance().init(activity, listener);
		SDKImplement.getInstance().onCreate(activity);
	}

	@Override
	public void SDKLogin(SDKInterfaceLoginListener listener, Activity activity, String paramter) {
		super.SDKLogin(listener, activity, paramter);
		BaseSDKUtils.logD("SDKLogin parameter:" + paramter);
		// The login result goes to the listener. On success, SDKImplement also shows the floating
		// window and records an AppsFlyer login event.
		SDKImplement.getInstance().login(activity, listener);
	}

	@Override
	public void SDKLogout(SDKInterfaceLogoutListener listener, Activity activity, String paramter) {
		super.SDKLogout(listener, activity, paramter);
		BaseSDKUtils.logD("SDKLogout parameter:" + paramter);
		SDKImplement.getInstance().logout(activity, listener);
	}

	@Override
	public void SDKPay(SDKInterfacePayListener listener, Activity activity, String serverId, String gameId,
			String userId, String productId, String gameCustomInfo, String amount, String sdkProductDes, String sdkProductName,
			String ext) {
		super.SDKPay(listener, activity, serverId, gameId, userId, productId, gameCustomInfo, amount, sdkProductDes,
				sdkProductName, ext);
		// SDKImplement.pay takes userId before gameId and serverId, an order that differs from
		// this method's signature, so the arguments are reordered here to match. Unlike the other
		// calls, nothing is logged.
		SDKImplement.getInstance().pay(activity, userId, gameId, serverId, productId, gameCustomInfo, amount, sdkProductDes,
				sdkProductName, ext, listener);
	}
	 
	@Override
	public void SDKExit(SDKInterfaceExitListener listener, Activity activity, String paramter) {
		super.SDKExit(listener, activity, paramter);
		BaseSDKUtils.logD("SDKExit parameter:" + paramter);
		// sdkExit reports success to the listener at once, with no dialog.
		SDKImplement.getInstance().sdkExit(activity, listener);
	}

	@Override
	public void SDKUserCenter(Activity activity, String paramter) {
		super.SDKUserCenter(activity, paramter);
		BaseSDKUtils.logD("SDKUserCenter parameter:" + paramter);
		// Starts SDKActivity showing the user center screen.
		SDKImplement.getInstance().userCenter(activity);
	}

	@Override
	public void onResume(Activity activity, String paramter) {
		super.onResume(activity, paramter);
		BaseSDKUtils.logD("onResume" + paramter);
		// Shows the floating window again. onPause hides it, and onStop does nothing further in
		// SDKImplement.
		SDKImplement.getInstance().onResume();
	}

	@Override
	public void onPause(Activity activity, String paramter) {
		super.onPause(activity, paramter);
		BaseSDKUtils.logD("onPause" + paramter);
		SDKImplement.getInstance().onPause();
	}

	@Override
	public void onStop(Activity activity, String paramter) {
		super.onStop(activity, paramter);
		BaseSDKUtils.logD("onStop" + paramter);
		SDKImplement.getInstance().onStop();
	}

	@Override
	public void onNewIntent(Activity activity) {
		super.onNewIntent(activity);
		// Only logged; nothing is forwarded to SDKImplement.
		BaseSDKUtils.logD("onNewIntent");
	}

	@Override
	public void SDKEnterGameInfo(Activity activity, String parameter) {
		super.SDKEnterGameInfo(activity, parameter);
		// Role and game info are only logged and are not sent to SDKImplement.
		BaseSDKUtils.logD("SDKEnterGameInfo:" + parameter);
	}

	@Override
	public void SDKCreateRoleInfo(Activity activity, String parameter) {
		super.SDKCreateRoleInfo(activity, parameter);
		BaseSDKUtils.logD("SDKCreateRoleInfo:" + parameter);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		BaseSDKUtils.logD("onActivityResult");
		// Passes the result to both the platform and GooglePay.
		SDKImplement.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		BaseSDKUtils.logD("onDestroy");
		// Releases the platform resources held for this activity.
		SDKImplement.getInstance().onDestory(activity);
	}

	/**
	 * <p>Title: facebookShare</p> 
	 * @param activity
	 * @param shareInfo "shareType":分享类型(图文分享：1，其他为本地图片分享)；"shareUrl":"分享链接地址"；"shareImageUrl":"分享图片地址"；"shareContent":"分享内容"；"shareTitle":"分享标题";"localImagePath":"本地图片路径";"missionid":"任务id";
	 * 回调: {"result":结果("success","fail"),"missionid":"任务ID"}
	 */
	public void facebookShare(final Activity activity,String shareInfo, final SDKInterfaceShareListener shareListener){
		BaseSDKUtils.logD("facebookShare shareInfo:" + shareInfo);
		// A null or empty shareInfo does nothing, and the listener is never called.
		if(!TextUtils.isEmpty(shareInfo)){
			try{
				final JSONObject jsonObject = new JSONObject(shareInfo);
				// optString returns "" for a missing key, so a request without shareType takes the
				// picture branch. Both {"shareType":"1"} and {"shareType":1} give "1" and take the
				// link branch.
				if(jsonObject.optString("shareType").equals("1")){
					FacebookExternalInterface.getInstance().facebookShareUrl(activity, jsonObject.optString("shareUrl"), 
							jsonObject.optString("shareImageUrl"), jsonObject.optString("shareContent"), jsonObject.optString("shareTitle"), new FaceBookListener() {
						
						@Override
						public void onSuccess(String msg) {
							JSONObject jsoncallback = new JSONObject();
							try{
								jsoncallback.put("result","success");
								// The request's missionid is echoed back. For {"missionid":"42"},
								// success sends {"result":"success","missionid":"42"}, and a
								// missing key gives "".
								jsoncallback.put("missionid",jsonObject.optString("missionid"));
							}catch(Exception e){
								e.printStackTrace();
							}
							shareListener.shareSuccess(jsoncallback.toString());
						}
						
						@Override
						public void onFail(String msg) {
							JSONObject jsoncallback = new JSONObject();
							try{
								jsoncallback.put("result","fail");
								jsoncallback.put("missionid",jsonObject.optString("missionid"));
							}catch(Exception e){
								e.printStackTrace();
							}
							shareListener.shareFail(jsoncallback.toString());
						}
						
						@Override
						public void onCancel() {
							// A cancel is reported through shareFail with result "fail", the same
							// as a failure.
							JSONObject jsoncallback = new JSONObject();
							try{
								jsoncallback.put("result","fail");
								jsoncallback.put("missionid",jsonObject.optString("missionid"));
							}catch(Exception e){
								e.printStackTrace();
							}
							shareListener.shareFail(jsoncallback.toString());
						}
					});
				}else{
					// Only localImagePath is read here; shareUrl, shareTitle and the other link
					// fields are ignored.
					FacebookExternalInterface.getInstance().facebookSharePicture(activity, jsonObject.optString("localImagePath"), new FaceBookListener() {
						
						@Override
						public void onSuccess(String msg) {
							JSONObject jsoncallback = new JSONObject();
							try{
								jsoncallback.put("result","success");
								jsoncallback.put("missionid",jsonObject.optString("missionid"));
							}catch(Exception e){
								e.printStackTrace();
							}
							shareListener.shareSuccess(jsoncallback.toString());
						}
						
						@Override
						public void onFail(String msg) {
							JSONObject jsoncallback = new JSONObject();
							try{
								jsoncallback.put("result","fail");
								jsoncallback.put("missionid",jsonObject.optString("missionid"));
							}catch(Exception e){
								e.printStackTrace();
							}
							shareListener.shareFail(jsoncallback.toString());
						}
						
						@Override
						public void onCancel() {
							JSONObject jsoncallback = new JSONObject();
							try{
								jsoncallback.put("result","fail");
								jsoncallback.put("missionid",jsonObject.optString("missionid"));
							}catch(Exception e){
								e.printStackTrace();
							}
							shareListener.shareFail(jsoncallback.toString());
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
				// If shareInfo cannot be parsed, the missionid is unknown, so a fixed fail reply
				// with an empty missionid is sent.
				shareListener.shareFail("{\"result\":\"fail\",\"missionid\":\"\"}");
			}
		}
	}
	
	/**
	 * <p>Title: checkApp</p> 
	 * @param activity
	 * @param packageName 应用程序包名
	 * @return 是否安装App:true-安装,false-未安装
	 */
	public boolean checkApp(Activity activity, String packageName) {
		boolean result = false;
		// A null or empty package name returns false without querying the PackageManager.
		if (packageName != null && !"".equals(packageName)) {
			try {
				// getApplicationInfo throws NameNotFoundException for a package that is not
				// installed, which is caught and leaves result false.
				activity.getPackageManager().getApplicationInfo(packageName, 0);
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return result;
	}
}
