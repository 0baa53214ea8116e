/*
 * Shows and hides one shared progress dialog made of a spinner and optional text. Both methods
 * post their work to the main looper, so they can be called from any thread and run on the main
 * thread in call order. The dialog is built on the first show and discarded on dismiss, so the
 * next show rebuilds it with its new context and message.
 */
package com.pellevo.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SDKProgressDialog {
	private static SDKProgressDialog mInstance = null;

	/**
	 * Created on first use; all callers share this instance and its dialog.
	 */
	public static SDKProgressDialog getInstance() {
		if (mInstance == null) {
			mInstance = new SDKProgressDialog();
		}
		return mInstance;
	}
	
	private AlertDialog dialog_ProgressBar = null;

	/**
	 * 显示进度框对话框
	 */
	public void ShowProgressDialog(final Context activity, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// An existing dialog is reused, so a later call's message is ignored until that
				// dialog is dismissed.
				if (dialog_ProgressBar == null) {
					LinearLayout linearRoot = new LinearLayout(activity);
					linearRoot.setOrientation(LinearLayout.HORIZONTAL);
					linearRoot.setGravity(Gravity.CENTER_VERTICAL);
					linearRoot.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

					ProgressBar progress = new ProgressBar(activity);
					progress.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					progress.setPadding(10, 10, 10, 10);
					linearRoot.addView(progress);

					if (message != null) {
						TextView textView = new TextView(activity);
						textView.setText(message);
						linearRoot.addView(textView);
					}

					dialog_ProgressBar = new AlertDialog.Builder(activity)
							.create();
					dialog_ProgressBar.setView(linearRoot);
					// Back presses don't close it; only DismissDialog removes it.
					dialog_ProgressBar.setCancelable(false);

				}
				// A dialog that is already showing but whose window is not active is left as it
				// is, without calling show again.
				if (dialog_ProgressBar.isShowing()) {
					if (!dialog_ProgressBar.getWindow().isActive()) {
						return;
					}
				}
				dialog_ProgressBar.show();
			}
		});

	}

	/**
	 * 隐藏展示框对话框
	 */
	public void DismissDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (dialog_ProgressBar != null) {
					if (dialog_ProgressBar.isShowing() || dialog_ProgressBar.getWindow().isActive()) {
						dialog_ProgressBar.dismiss();
					}
					// Cleared even when nothing was showing, so repeated dismiss calls find null
					// and do nothing.
					dialog_ProgressBar = null;
				}
			}
		});
	}

}
