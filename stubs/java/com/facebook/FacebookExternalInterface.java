// Stand-in for the Facebook sign-in/share wrapper: the signed-in user is the device's
// AccountManager account of type "com.facebook.auth.login" with its access token; logout clears that token.
// Callbacks run synchronously.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FacebookExternalInterface {
    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static FacebookExternalInterface instance;

    private AccountManager accountManager;
    private Account signedIn;

    public static synchronized FacebookExternalInterface getInstance() {
        if (instance == null) {
            instance = new FacebookExternalInterface();
        }
        return instance;
    }

    public void facebookInit(Activity activity) {
    }

    public void onCreate(Activity activity) {
    }

    /**
     * Unlike Facebook's SDK login, no login screen opens: with no matching account or no access
     * token, onCancel is called at once.
     */
    public void facebookLogin(FaceBookListener listener, Activity activity) {
        AccountManager am = AccountManager.get(activity);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        String token = accounts.length == 0 ? null : am.peekAuthToken(accounts[0], "access_token");
        if (token == null) {
            listener.onCancel();
            return;
        }
        Account account = accounts[0];
        String nickName = am.getUserData(account, "nick_name");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", account.name);
            json.put("nick_name", nickName == null ? "" : nickName);
            json.put("access_token", token);
        } catch (JSONException e) {
            listener.onFail(e.toString());
            return;
        }
        accountManager = am;
        signedIn = account;
        listener.onSuccess(json.toString());
    }

    public void facebookLogout() {
        if (signedIn != null) {
            accountManager.invalidateAuthToken(ACCOUNT_TYPE, accountManager.peekAuthToken(signedIn, "access_token"));
            signedIn = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * No share dialog opens as with Facebook's SDK; an http or https url succeeds at once.
     */
    public void facebookShareUrl(Activity activity, String url, String imageUrl, String content, String title,
                                 FaceBookListener listener) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            listener.onSuccess(url);
        } else {
            listener.onFail("invalid url: " + url);
        }
    }

    public void facebookSharePicture(Activity activity, String localPath, FaceBookListener listener) {
        if (localPath != null && new File(localPath).isFile()) {
            listener.onSuccess(localPath);
        } else {
            listener.onFail("no such file: " + localPath);
        }
    }
}
