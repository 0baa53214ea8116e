/*
 * Runs a Google sign-in through GoogleClient, exchanges the returned uid and token with the SDK
 * server, and records the resulting session. A lazily created shared instance keeps the signed-in
 * uid between the sign-in callback and the server reply. With isAutoLogin true, any failure also
 * opens the main login screen besides the toast.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pellevo.sdk.gp.GoogleClient;
import cn.pellevo.sdk.gp.GoogleLoginListener;

import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

import org.json.JSONObject;

public class SDKGoogleLogin {
    private static SDKGoogleLogin mInstance = null;
    /**
     * Set in the sign-in callback and read by onConnectionSuccess, so it holds the uid of the
     * latest sign-in.
     */
    private String googleEmail = "";
    public static SDKGoogleLogin getInstance(){
        if (mInstance == null) {
            mInstance = new SDKGoogleLogin();
        }
        return mInstance;
    }

    public void sdkGoogleLogin(final Activity activity, final boolean isAutoLogin){
        // The client is initialised with this Activity on every call, before loginGP starts.
        GoogleClient.getInstance().init(activity);
        GoogleClient.getInstance().loginGP(new GoogleLoginListener() {
            @Override
            public void onSuccess(String uid, String token) {
                SDKUtils.SDKLog("google onSignSuccess uid:"+uid);
                googleEmail = uid;
                googleLogin(activity, uid, token, isAutoLogin);
            }
            @Override
            public void onFailed() {
                SDKUtils.SDKLog("google onSignFailed");
                connectionFail(activity,-1,isAutoLogin);

            }
        });

    }

    private void googleLogin(final Activity activity, String email, String token, final boolean isAutoLogin) {
        HttpRequest.sdkThirdLoginGoogle(activity, new BaseListener() {
            @Override
            public void onSuccess(int code, String str) {
                onConnectionSuccess(activity, str, isAutoLogin);
            }

            @Override
            public void onFail(int code, String str) {
                connectionFail(activity, -1, isAutoLogin);
            }
        }, email, token);
    }

    private void onConnectionSuccess(final Activity activity, String str, final boolean isAutoLogin) {
        if (TextUtils.isEmpty(str)) {
            connectionFail(activity, -1, isAutoLogin);
        } else {
            try {
                JSONObject jso = new JSONObject(str);
                String result = jso.optString("result");
                // Results "1" and "-101" are both accepted as success; token and passportName come
                // from the same reply.
                if (result.equals("1") || result.equals("-101")) {
                    String token = jso.optString("token");
                    String passportName = jso.optString("passportName");
                    SDKUtils.loginSuccess(activity, googleEmail, token, passportName);
                    ExternalPlatformInerface.LOGIN_STATE = 1;
                    SDKUtils.saveLoginType(activity, SDKConstant.GOOGLE_LOGIN);
                    // Only a manual login closes the dialog; SDKLoginMain.dismiss also finishes
                    // its Activity, and with LOGIN_STATE already 1 it reports no failure.
                    if (!isAutoLogin) {
                        SDKLoginMain.getInstance(activity).dismiss();
                    }
                } else {
                    // A non-numeric or empty result makes Integer.valueOf throw, and the catch
                    // below turns that into error -1.
                    connectionFail(activity, Integer.valueOf(result), isAutoLogin);
                }
            } catch (Exception e) {
                e.printStackTrace();
                connectionFail(activity, -1, isAutoLogin);
            }
        }
    }

    private void connectionFail(final Activity activity, int errorNumber, boolean isAutoLogin) {
        // Shows the localized failure text followed by the code, e.g. a result of "-3" appends -3.
        Toast.makeText(activity,
                SDKUtils.getStringValue(activity, "sdk_login_fail") + errorNumber,
                Toast.LENGTH_SHORT).show();
        // For an automatic login, the main login UI is started so a manual login can follow.
        if (isAutoLogin) {
            Intent intent = new Intent(activity, SDKActivity.class);
            intent.putExtra("ui_type", SDKConstant.LOGIN_MAIN_UI);
            activity.startActivity(intent);
        }
    }
}
