/*
 * Sends the SDK's account and payment-config requests with xUtils. Each static method builds a
 * form POST from the device id, SDKConstant.AppId and its caller's arguments, adds an MD5 key over
 * some of those values, and posts it asynchronously. Results reach the caller through
 * BaseListener: onSuccess carries the raw response body, and onFail carries a code (usually
 * SDKConstant.LOGIN_FAIL) plus a message. The register, login and third-party methods also show
 * the shared SDKProgressDialog while the request runs and close it from the callbacks. Exceptions
 * thrown while a request is being built are caught and reported through onFail rather than thrown.
 */
package com.pellevo.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.pellevo.sdk.listener.BaseListener;

import org.json.JSONObject;
import org.xutils.guanghu.common.Callback;
import org.xutils.guanghu.http.RequestParams;
import org.xutils.guanghu.x;

public class HttpRequest {

	/**
	 * 获取注册账号接口
	 * 
	 * @param paramter
	 */
	public static void sdkGetHistoryAccount(final Context activity, final BaseListener listener, Object... paramter) {
		try {
			// Initialises xUtils with the application context on every call, so any method here
			// can be the first one used. If the application context is not an Application, the
			// cast throws and the catch reports LOGIN_FAIL.
			x.Ext.init((Application) (activity.getApplicationContext()));
			String id = SDKUtils.getDeviceID(activity);
			// The URL is the HTTP_URL property with the endpoint file name appended directly, so
			// the configured base has to end with a path separator.
			RequestParams requestParams = new RequestParams(SDKConstant.getUrl(activity) + "getPassportByID.do");
			// 设置请求参数
			requestParams.addBodyParameter("id", id);
			requestParams.addBodyParameter("gameId", SDKConstant.AppId);
			// The key is the MD5 of the device id followed by the app id. For example, id "abc"
			// with AppId "100" hashes "abc100".
			requestParams.addBodyParameter("key", MD5.getMD5(id + SDKConstant.AppId));
			// The post returns at once and the response arrives later on the listener. onSuccess
			// passes the body on unparsed, so deciding whether the server accepted the request is
			// left to the caller.
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkGetHistoryAccount:" + result);
					listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("onError:" + ex);
					// The failure message is the throwable's string form; a cancelled request
					// reaches neither listener method.
					listener.onFail(SDKConstant.LOGIN_FAIL, "" + ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
				}
			});
		} catch (Exception e) {
			// Only errors raised while building or posting the request land here, such as the cast
			// or a failing device-id lookup; network errors arrive through onError.
			if (listener != null) {
				listener.onFail(SDKConstant.LOGIN_FAIL, "");
			}
			e.printStackTrace();
		}

	}

	/**
	 * 获取随机账号接口
	 * 
	 * @param paramter
	 */
	public static void sdkGetRegisterAccount(final Context activity, final BaseListener listener, String... paramter) {
		// Sends the same device id, gameId and key as sdkGetHistoryAccount, but to
		// registerRandom.do, and reports through the listener in the same way.
		try {
			x.Ext.init((Application) (activity.getApplicationContext()));
			String id = SDKUtils.getDeviceID(activity);
			RequestParams requestParams = new RequestParams(SDKConstant.getUrl(activity) + "registerRandom.do");
			// 设置请求参数
			requestParams.addBodyParameter("id", id);
			requestParams.addBodyParameter("gameId", SDKConstant.AppId);
			requestParams.addBodyParameter("key", MD5.getMD5(id + SDKConstant.AppId));
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkGetHistoryAccount:" + result);
					listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("onError:" + ex);
					listener.onFail(SDKConstant.LOGIN_FAIL, "" + ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFail(SDKConstant.LOGIN_FAIL, "");
			}
		}
	}

	/**
	 * 注册
	 * 
	 * @param paramter
	 */
	public static void sdkRegister(final Context activity, final BaseListener listener, String... paramter) {
		try {
			x.Ext.init((Application) (activity.getApplicationContext()));
			// The progress dialog is shown before any request work, and both onCancelled and
			// onFinished close it. Because DismissDialog clears its dialog after the first close,
			// the second call does nothing.
			SDKProgressDialog.getInstance().ShowProgressDialog(activity, SDKUtils.getStringValue(activity, "sdk_logining"));
			// Expects paramter[0] as the account name and paramter[1] as the password; with fewer
			// values the index throws and the catch reports LOGIN_FAIL. The name is lowercased, so
			// "Alice" is sent and hashed as "alice".
			String ac = paramter[0].toLowerCase();
			String pwd = paramter[1];
			String id = SDKUtils.getDeviceID(activity);
			RequestParams requestParams = new RequestParams(SDKConstant.getUrl(activity) + "register.do");
			// 设置请求参数
			requestParams.addBodyParameter("passportName", ac);
			// The public key is loaded before encryptWithRSA, so the password is sent only in its
			// RSA-encrypted form.
			SDKRSAUtils.loadPublicKey(SDKRSAUtils.publicKeys);
			requestParams.addBodyParameter("password", SDKRSAUtils.encryptWithRSA(pwd));
			requestParams.addBodyParameter("id", id);
			requestParams.addBodyParameter("gameId", SDKConstant.AppId);
			// Type "1" marks an account-and-password registration; the Google and Facebook methods
			// post to the same endpoint with "2" and "3".
			requestParams.addBodyParameter("type", "1");
			// Unlike login, the key hashes the lowercased name followed by the device id, so
			// "alice" and "abc" give MD5("aliceabc").
			requestParams.addBodyParameter("key", MD5.getMD5(ac + id));
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkRegister:" + result);
					listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("responseInfo sdkRegister onError:" + ex);
					listener.onFail(SDKConstant.LOGIN_FAIL, "" + ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					SDKProgressDialog.getInstance().DismissDialog();
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
					SDKProgressDialog.getInstance().DismissDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFail(SDKConstant.LOGIN_FAIL, "");
		}
	}

	/**
	 * 登陆
	 * 
	 * @param paramter
	 */
	public static void sdkLogin(final Context activity, final BaseListener listener, String... paramter) {
		try {
			x.Ext.init((Application) (activity.getApplicationContext()));
			SDKProgressDialog.getInstance().ShowProgressDialog(activity, SDKUtils.getStringValue(activity, "sdk_logining"));
			String ac = paramter[0].toLowerCase();
			String pwd = paramter[1];
			String id = SDKUtils.getDeviceID(activity);
			RequestParams requestParams = new RequestParams(SDKConstant.getUrl(activity) + "login.do");
			// 设置请求参数
			requestParams.addBodyParameter("passportName", ac);
			SDKRSAUtils.loadPublicKey(SDKRSAUtils.publicKeys);
			requestParams.addBodyParameter("password", SDKRSAUtils.encryptWithRSA(pwd));
			requestParams.addBodyParameter("id", id);
			requestParams.addBodyParameter("gameId", SDKConstant.AppId);
			requestParams.addBodyParameter("type", "1");
			// Login hashes the name with AppId instead of the device id, so "alice" with AppId
			// "100" hashes "alice100".
			requestParams.addBodyParameter("key", MD5.getMD5(ac + SDKConstant.AppId));
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkLogin:" + result);
					SDKProgressDialog.getInstance().DismissDialog();
					// Only login inspects the body: an empty body fails at once, and otherwise the
					// JSON field result decides the outcome.
					if (TextUtils.isEmpty(result)) {
						listener.onFail(SDKConstant.LOGIN_FAIL, "");
					} else {
						try {
							String state = new JSONObject(result).optString("result");
							if (state.equals("1")) {
								listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
							} else {
								// A state other than "1" becomes the failure code, so
								// {"result":"3"} gives onFail(3, ""). A missing field yields "",
								// and it makes Integer.valueOf throw just as a non-numeric value
								// or a non-JSON body does; the catch below turns each of these
								// into LOGIN_FAIL.
								listener.onFail(Integer.valueOf(state), "");
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFail(SDKConstant.LOGIN_FAIL, "");
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("responseInfo sdkLogin onError:" + ex);
					// Login passes an empty message on network errors rather than the exception
					// text.
					listener.onFail(SDKConstant.LOGIN_FAIL, "");
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					SDKProgressDialog.getInstance().DismissDialog();
					// Login, unlike the other methods, reports a cancelled request to the listener
					// as LOGIN_FAIL.
					listener.onFail(SDKConstant.LOGIN_FAIL, "");
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
					SDKProgressDialog.getInstance().DismissDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFail(SDKConstant.LOGIN_FAIL, "");
			}
		}
	}

	/**
	 * facebook第三方登陆
	 * 
	 * @param paramter
	 */
	public static void sdkThirdLoginFacebook(final Context activity, final BaseListener listener, String... paramter) {
		try {
			x.Ext.init((Application) (activity.getApplicationContext()));
			SDKProgressDialog.getInstance().ShowProgressDialog(activity, SDKUtils.getStringValue(activity, "sdk_logining"));
			String userId = paramter[0];
			String token = paramter[1];
			String id = SDKUtils.getDeviceID(activity);
			// Facebook sign-in posts to register.do with type "3", sending the user id as
			// passportName together with an empty password and the token.
			RequestParams requestParams = new RequestParams(SDKConstant.getUrl(activity) + "register.do");
			// 设置请求参数
			requestParams.addBodyParameter("passportName", userId);
			requestParams.addBodyParameter("password", "");
			requestParams.addBodyParameter("token", token);
			requestParams.addBodyParameter("id", id);
			requestParams.addBodyParameter("gameId", SDKConstant.AppId);
			requestParams.addBodyParameter("type", "3");
			// The key hashes the user id, not lowercased, followed by the device id.
			requestParams.addBodyParameter("key", MD5.getMD5(userId + id));
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkRegister:" + result);
					listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("responseInfo sdkRegister onError:" + ex);
					listener.onFail(SDKConstant.LOGIN_FAIL, "" + ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					SDKProgressDialog.getInstance().DismissDialog();
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
					SDKProgressDialog.getInstance().DismissDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFail(SDKConstant.LOGIN_FAIL, "");
			}
		}
	}

	/**
	 * Google第三方登陆
	 * 
	 * @param paramter
	 */
	public static void sdkThirdLoginGoogle(final Context activity, final BaseListener listener, String... paramter) {
		try {
			x.Ext.init((Application) (activity.getApplicationContext()));
			SDKProgressDialog.getInstance().ShowProgressDialog(activity, SDKUtils.getStringValue(activity, "sdk_logining"));
			String userId = paramter[0];
			String token = paramter[1];
			String id = SDKUtils.getDeviceID(activity);
			RequestParams requestParams = new RequestParams(SDKConstant.getUrl(activity) + "register.do");
			// 设置请求参数
			requestParams.addBodyParameter("passportName", userId);
			requestParams.addBodyParameter("password", "");
			requestParams.addBodyParameter("token", token);
			requestParams.addBodyParameter("id", id);
			requestParams.addBodyParameter("gameId", SDKConstant.AppId);
			// Google sign-in differs from the Facebook method only in sending type "2".
			requestParams.addBodyParameter("type", "2");
			requestParams.addBodyParameter("key", MD5.getMD5(userId + id));
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkRegister:" + result);
					listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("responseInfo sdkRegister onError:" + ex);
					listener.onFail(SDKConstant.LOGIN_FAIL, "" + ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					SDKProgressDialog.getInstance().DismissDialog();
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
					SDKProgressDialog.getInstance().DismissDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFail(SDKConstant.LOGIN_FAIL, "");
			}
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param paramter
	 */
	public static void sdkModifyPwd(final Context activity, final BaseListener listener, String... paramter) {
		try {
			x.Ext.init((Application) (activity.getApplicationContext()));
			// Expects the user name, old password and new password in that order; the name is
			// lowercased as in login.
			String userId = paramter[0].toLowerCase();
			String oldPwd = paramter[1];
			String newPwd = paramter[2];
			RequestParams requestParams = new RequestParams(SDKConstant.getUrl(activity) + "updatePassword.do");
			// 设置请求参数
			requestParams.addBodyParameter("passportName", userId);
			requestParams.addBodyParameter("oldPwd", SDKRSAUtils.encryptWithRSA(oldPwd));
			requestParams.addBodyParameter("password", SDKRSAUtils.encryptWithRSA(newPwd));
			// The key here covers only the lowercased user name, with no device id or app id.
			requestParams.addBodyParameter("key", MD5.getMD5(userId));
			SDKUtils.SDKLog("sdkModifyPwd userName:" + userId + ";key:" + MD5.getMD5(userId));
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkRegister:" + result);
					listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("responseInfo sdkRegister onError:" + ex);
					listener.onFail(SDKConstant.LOGIN_FAIL, "" + ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					SDKProgressDialog.getInstance().DismissDialog();
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
					SDKProgressDialog.getInstance().DismissDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFail(SDKConstant.LOGIN_FAIL, "");
			}
		}
	}

	/**
	 * 支付方式接口
	 */
	public static void SDKPayState(final Context activity, final BaseListener listener) {
		try {
			x.Ext.init((Application) (activity.getApplicationContext()));
			// Payment config uses the HTTP_STATE base URL rather than HTTP_URL and sends no device
			// id.
			RequestParams requestParams = new RequestParams(SDKConstant.getStateUrl(activity) + "chargeConfig.do");
			// 设置请求参数
			requestParams.addBodyParameter("gameId", SDKConstant.AppId);
			requestParams.addBodyParameter("channelId", "1");
			// Channel "1" is sent as a literal and repeated in the key, so AppId "100" hashes
			// "1001".
			requestParams.addBodyParameter("key", MD5.getMD5(SDKConstant.AppId + "1"));
			x.http().post(requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SDKUtils.SDKLog("responseInfo sdkRegister:" + result);
					listener.onSuccess(SDKConstant.LOGIN_SUCCESS, result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SDKUtils.SDKLog("responseInfo sdkRegister onError:" + ex);
					listener.onFail(SDKConstant.LOGIN_FAIL, "" + ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					// This method never shows the dialog, so these dismiss calls close whatever
					// progress dialog another request left showing.
					SDKProgressDialog.getInstance().DismissDialog();
				}

				@Override
				public void onFinished() {
					SDKUtils.SDKLog("http onFinished");
					SDKProgressDialog.getInstance().DismissDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFail(SDKConstant.LOGIN_FAIL, "");
			}
		}
	}

}
