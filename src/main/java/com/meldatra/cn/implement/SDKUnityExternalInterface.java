/*
 * Bridges Unity script calls to the SDKImplement singleton and routes each result back to Unity.
 * Every SDK call first runs the superclass version and logs its arguments. It then calls
 * SDKImplement with UnityPlayer.currentActivity and a listener whose callbacks pass the result
 * string to the inherited onDealFinish, aimed at the Unity object and method named in that same
 * call. The only shared state is the object/method pair stored by SetSDKLogout, which only the
 * init listener's account-switch callback reads, so SetSDKLogout must run before a switch can
 * reach a real target. Lifecycle events are forwarded the same way, and Facebook sharing answers
 * Unity directly with a small JSON message.
 */
package com.meldatra.cn.implement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.FaceBookListener;
import com.facebook.FacebookExternalInterface;
import com.meldatra.cn.SDKUnityInterface;
import com.meldatra.cn.listener.SDKInterfaceExitListener;
import com.meldatra.cn.listener.SDKInterfaceInitListener;
import com.meldatra.cn.listener.SDKInterfaceLoginListener;
import com.meldatra.cn.listener.SDKInterfaceLogoutListener;
import com.meldatra.cn.listener.SDKInterfacePayListener;
import com.meldatra.cn.utils.BaseSDKUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配Unity的DLL游戏通过类对象定义SDK扩展接口
 */
public class SDKUnityExternalInterface extends SDKUnityInterface {
    /**
     * Target for account-switch notices, written only by SetSDKLogout and read only by the
     * switchAccount callback in SDKInit; until SetSDKLogout runs, both fields are empty strings,
     * so an earlier switch is sent to an empty object and method name.
     */
    private String unityObject = "";
    private String unityMethod = "";

    /**
     * Starts SDK initialisation on the activity Unity currently shows. Success and failure both
     * reply to the object and method passed here, so Unity has to tell them apart from the info
     * string alone.
     */
    @Override
    public void SDKInit(final String object, final String method, final String parameter) {
        super.SDKInit(object, method, parameter);
        BaseSDKUtils.logD("SDKInit object:" + object + ";method:" + method + ";parameter:" + parameter);
        SDKImplement.getInstance().init(UnityPlayer.currentActivity, new SDKInterfaceInitListener() {
            @Override
            public void initSuccess(String info) {
                onDealFinish(object, method, info);
            }

            @Override
            public void initFail(String info) {
                onDealFinish(object, method, info);
            }

            // Not tied to this call's object and method: it uses the pair saved by SetSDKLogout,
            // and the int code is dropped, so only msg reaches Unity.
            @Override
            public void switchAccount(int accountError, String msg) {
                onDealFinish(unityObject, unityMethod, msg);
            }
        });
    }

    /**
     * Same reply pattern as init: loginSuccess and loginFail both go to the caller's object and
     * method with only the info string differing.
     */
    @Override
    public void SDKLogin(final String object, final String method, final String parameter) {
        super.SDKLogin(object, method, parameter);
        BaseSDKUtils.logD("SDKLogin object:" + object + ";method:" + method + ";parameter:" + parameter);
        SDKImplement.getInstance().login(UnityPlayer.currentActivity, new SDKInterfaceLoginListener() {
            @Override
            public void loginSuccess(String info) {
                onDealFinish(object, method, info);
            }

            @Override
            public void loginFail(String info) {
                onDealFinish(object, method, info);
            }
        });
    }

    /**
     * Replies for an explicit logout go to the target given here, unlike logouts caused by an
     * account switch, which go to the SetSDKLogout target.
     */
    @Override
    public void SDKLogout(final String object, final String method, final String parameter) {
        super.SDKLogout(object, method, parameter);
        BaseSDKUtils.logD("SDKLogout object:" + object + ";method:" + method + ";parameter:" + parameter);
        SDKImplement.getInstance().logout(UnityPlayer.currentActivity, new SDKInterfaceLogoutListener() {
            @Override
            public void logoutSuccess(String info) {
                onDealFinish(object, method, info);
            }

            @Override
            public void logoutFail(String info) {
                onDealFinish(object, method, info);
            }
        });
    }

    /**
     * Each pay field is logged on its own line before forwarding. SDKImplement.pay takes userId,
     * gameId, serverId in that order, the reverse of this method's serverId, gameId, userId, so
     * keep that mapping when either signature changes.
     */
    @Override
    public void SDKPay(final String object, final String method, String serverId, String gameId, String userId, String productId, String gameCustomInfo, String amount, String sdkProductDes, String sdkProductName, String ext) {
        super.SDKPay(object, method, serverId, gameId, userId, productId, gameCustomInfo, amount, sdkProductDes, sdkProductName, ext);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";serverId:" + serverId);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";gameId:" + gameId);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";userId:" + userId);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";productId:" + productId);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";gameCustomInfo:" + gameCustomInfo);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";amount:" + amount);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";sdkProductDes:" + sdkProductDes);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";sdkProductName:" + sdkProductName);
        BaseSDKUtils.logD("SDKPay object:" + object + ";method:" + method + ";ext:" + ext);
        SDKImplement.getInstance().pay(UnityPlayer.currentActivity, userId, gameId, serverId, productId, gameCustomInfo, amount, sdkProductDes, sdkProductName, ext, new SDKInterfacePayListener() {
            @Override
            public void paySuccess(String info) {
                onDealFinish(object, method, info);
            }

            @Override
            public void payFail(String info) {
                onDealFinish(object, method, info);
            }
        });
    }

    @Override
    public void SDKExit(final String object, final String method, final String parameter) {
        super.SDKExit(object, method, parameter);
        BaseSDKUtils.logD("SDKExit object:" + object + ";method:" + method + ";parameter:" + parameter);
        SDKImplement.getInstance().sdkExit(UnityPlayer.currentActivity, new SDKInterfaceExitListener() {
            @Override
            public void exitSuccess(String info) {
                onDealFinish(object, method, info);
            }

            // Only exitSuccess answers Unity; on exitFail no message is sent to the caller's
            // object.
            @Override
            public void exitFail(String msg) {

            }
        });
    }

    /**
     * No listener is given to userCenter, so nothing is sent back to Unity from this call.
     */
    @Override
    public void SDKUserCenter(String object, String method, String parameter) {
        super.SDKUserCenter(object, method, parameter);
        BaseSDKUtils.logD("SDKUserCenter object:" + object + ";method:" + method + ";parameter:" + parameter);
        SDKImplement.getInstance().userCenter(UnityPlayer.currentActivity);
    }

    /**
     * Each lifecycle hook runs the superclass version first, then passes the same event to
     * SDKImplement so the SDK follows the game activity's state.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseSDKUtils.logD("onResume");
        SDKImplement.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseSDKUtils.logD("onPause");
        SDKImplement.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseSDKUtils.logD("onStop");
        SDKImplement.getInstance().onStop();
    }

    /**
     * Request code, result code and intent are handed on unchanged, so results for activities the
     * SDK started can reach it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseSDKUtils.logD("onActivityResult");
        SDKImplement.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes UnityPlayer.currentActivity, the same activity used for the SDK calls above.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseSDKUtils.logD("onDestroy");
        SDKImplement.getInstance().onDestory(UnityPlayer.currentActivity);
    }

    @Override
    public void SDKEnterGameInfo(String info) {
        super.SDKEnterGameInfo(info);
        BaseSDKUtils.logD("SDKEnterGameInfo:" + info);
        SDKImplement.getInstance().enterGame(UnityPlayer.currentActivity, info);
    }

    /**
     * Only logs the role info; unlike SDKEnterGameInfo it is not handed to SDKImplement.
     */
    @Override
    public void SDKCreateRoleInfo(String info) {
        super.SDKCreateRoleInfo(info);
        BaseSDKUtils.logD("SDKCreateRoleInfo:" + info);
    }

    /**
     * Each call replaces the stored pair, so only the latest target receives switchAccount notices
     * from the init listener.
     */
    @Override
    public void SetSDKLogout(String object, String method) {
        super.SetSDKLogout(object, method);
        BaseSDKUtils.logD("SetSDKLogout object:" + object + ";method:" + method);
        unityObject = object;
        unityMethod = method;
    }

    /**
     * Shares through the Facebook interface using a JSON string from Unity and replies to the
     * given object and method with {"missionid": ..., "result": ...}, where missionid is copied
     * from the input.
     */
    public void facebookShare(String object, String method, String shareInfo) {
        BaseSDKUtils.logD("facebookShare shareInfo:" + shareInfo + ":" + object + ":" + method);
        final Activity activity = UnityPlayer.currentActivity;
        // A null or empty shareInfo skips everything, so no reply of any kind is sent to Unity.
        if (!TextUtils.isEmpty(shareInfo)) {
            try {
                final JSONObject jsonObject = new JSONObject(shareInfo);
                // Only shareType "1" selects a link share; optString returns "" for a missing key,
                // so input without shareType, or with any other value, goes to the picture share
                // branch.
                if (jsonObject.optString("shareType").equals("1")) {
                    FacebookExternalInterface.getInstance().facebookShareUrl(activity,
                            jsonObject.optString("shareUrl"), jsonObject.optString("shareImageUrl"),
                            jsonObject.optString("shareContent"), jsonObject.optString("shareTitle"),
                            new FaceBookListener() {
                                // Example: shareInfo {"shareType":"1","missionid":"7",...} that
                                // succeeds sends {"missionid":"7","result":"success"}; jsonObject
                                // is final so each callback can read missionid after the share
                                // completes.
                                @Override
                                public void onSuccess(String msg) {
                                    try {
                                        JSONObject jsonCallback = new JSONObject();
                                        jsonCallback.put("missionid", jsonObject.optString("missionid"));
                                        jsonCallback.put("result", "success");
                                        UnityPlayer.UnitySendMessage(object, method, jsonCallback.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String msg) {
                                    try {
                                        JSONObject jsonCallback = new JSONObject();
                                        jsonCallback.put("missionid", jsonObject.optString("missionid"));
                                        jsonCallback.put("result", "fail");
                                        UnityPlayer.UnitySendMessage(object, method, jsonCallback.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A cancelled share is reported as "fail", so Unity only ever
                                // receives "success" or "fail".
                                @Override
                                public void onCancel() {
                                    try {
                                        JSONObject jsonCallback = new JSONObject();
                                        jsonCallback.put("missionid", jsonObject.optString("missionid"));
                                        jsonCallback.put("result", "fail");
                                        UnityPlayer.UnitySendMessage(object, method, jsonCallback.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    // Picture share reads only localImagePath and missionid from the input; the
                    // URL, title and content keys are ignored here.
                    FacebookExternalInterface.getInstance().facebookSharePicture(activity,
                            jsonObject.optString("localImagePath"), new FaceBookListener() {
                                @Override
                                public void onSuccess(String msg) {
                                    try {
                                        JSONObject jsonCallback = new JSONObject();
                                        jsonCallback.put("missionid", jsonObject.optString("missionid"));
                                        jsonCallback.put("result", "success");
                                        UnityPlayer.UnitySendMessage(object, method, jsonCallback.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String msg) {
                                    try {
                                        JSONObject jsonCallback = new JSONObject();
                                        jsonCallback.put("missionid", jsonObject.optString("missionid"));
                                        jsonCallback.put("result", "fail");
                                        UnityPlayer.UnitySendMessage(object, method, jsonCallback.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    try {
                                        JSONObject jsonCallback = new JSONObject();
                                        jsonCallback.put("missionid", jsonObject.optString("missionid"));
                                        jsonCallback.put("result", "fail");
                                        UnityPlayer.UnitySendMessage(object, method, jsonCallback.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

            } catch (Exception ex) {
                // Reached on malformed JSON or any exception thrown while starting either share;
                // the reply uses an empty missionid because the input may not have been parsed.
                ex.printStackTrace();
                UnityPlayer.UnitySendMessage(object, method, "{\"missionid\":\"\",\"result\":\"fail\"}");
            }
        }
    }

    /**
     * Returns true only when the package manager finds an installed app with this name; null or
     * empty names return false without a lookup, and NameNotFoundException maps to false.
     */
    public boolean checkApp(Activity activity, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            activity.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
