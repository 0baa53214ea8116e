/*
 * Logs debug text under the fixed tag pellevo_google and shows a titled alert whose single OK
 * button calls the given listener.
 */
package cn.pellevo.sdk.gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class GoogleSDKUtils {

	public static void d(String msg) {
		Log.d("pellevo_google", msg);
	}

	/**
	 * The dialog is built on the passed Activity, so that Activity must still be alive when this
	 * runs.
	 */
	public static void showMessage(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).show();
	}
}
