/*
 * Shows a support dialog whose text view displays the service_email value read through
 * SDKUtils.getPropertiesParameter. When that value is empty, the layout's own text is kept. Like
 * the other dialogs, it is cached per activity, and dismissing it clears the cache and finishes
 * the activity.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pellevo.sdk.utils.SDKUtils;

public class ServiceDialog extends Dialog implements View.OnClickListener{
	private static ServiceDialog mInstance = null;
	TextView textView = null;
	private Activity mActivity;
	public ServiceDialog(Activity activity) {
		super(activity,SDKUtils.getResStyleId(activity, "sdkOverseaDialogStyle"));
		mActivity = activity;
	}
	
	/**
	 * Returns the cached dialog only when it belongs to the same activity; otherwise it creates
	 * one for this activity.
	 */
	public static ServiceDialog getInstance(Activity activity){
		if(mInstance == null || mInstance.mActivity != activity){
			mInstance = new ServiceDialog(activity);
		}
		return mInstance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(getContext()).inflate(
				SDKUtils.getResLayoutId(getContext(), "sdk_service"), null);
		setContentView(contentView,new ViewGroup.LayoutParams(SDKUtils.getDimenValue(getContext(), "layout_dialog_width"), ViewGroup.LayoutParams.WRAP_CONTENT));
		textView = (TextView) contentView.findViewWithTag("sdk_service_email");
		contentView.findViewWithTag("sdk_close_btn").setOnClickListener(this);
		
		// The text is replaced only when service_email is non-empty, so an unset property leaves
		// the layout's default text showing.
		if(!TextUtils.isEmpty(SDKUtils.getPropertiesParameter(mActivity, "service_email"))){
			textView.setText(SDKUtils.getPropertiesParameter(mActivity, "service_email"));
		}
		
	}

	/**
	 * Only the close button is registered, so any other click does nothing.
	 */
	public void onClick(View view) {
		if (view.getTag().equals("sdk_close_btn")) {
			dismiss();
		} 
	}

	/**
	 * Finishing the activity after dismissing means closing the dialog also leaves the screen that
	 * hosted it.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		mInstance = null;
		if (mActivity != null) {
			mActivity.finish();
		}
	}

}
