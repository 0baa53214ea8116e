/*
 * Forwards sign-in, lifecycle and activity-result calls to the shared GoogleLogin instance. init
 * must run before loginGP, because the API client that loginGP connects is built there.
 */
package cn.pellevo.sdk.gp;

import android.app.Activity;
import android.content.Intent;

public class GoogleClient {
	
	private static GoogleClient mInstance = null;
	
	public static GoogleClient getInstance() {
		if(mInstance == null) {
			mInstance = new GoogleClient();
		}
		return mInstance;
	}
	
	public void init(Activity activity) {
		GoogleLogin.getInstance().init(activity);
	}
	
	public void loginGP(GoogleLoginListener listener) {
		GoogleLogin.getInstance().signIn(listener);
	}
	
	public void onStop() {
		GoogleLogin.getInstance().onStop();
	}
	
	/**
	 * The host activity must forward its results here so that sign-in resolution can resume.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, intent);
	}
	
	public void release() {
		
	}
	
	public void onClearDefaultAccount() {
		GoogleLogin.getInstance().signOut();
	}
}
