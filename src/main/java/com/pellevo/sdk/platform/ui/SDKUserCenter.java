/*
 * Shows the account center dialog with close, change-password and log-out actions, caching one
 * instance per activity in a static field. Change password is disabled unless the saved login type
 * is REGISTER_LOGIN. Dismissing clears the cache and also finishes the owning activity, so both
 * closing and logging out end that activity.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

public class SDKUserCenter extends Dialog implements View.OnClickListener{
	
	private static SDKUserCenter mInstance = null;
	Activity mActivity = null;
	private SDKUserCenter(Activity activity) {
		super(activity,SDKUtils.getResStyleId(activity, "sdkOverseaDialogStyle"));
		mActivity = activity;
	}
	
	/**
	 * Reuses the cached dialog only for the same activity reference; otherwise it builds a new
	 * one.
	 */
	public static SDKUserCenter getInstance(Activity activity){
		if(mInstance == null || mInstance.mActivity != activity){
			mInstance = new SDKUserCenter(activity);
		}
		return mInstance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(getContext()).inflate(
				SDKUtils.getResLayoutId(getContext(), "sdk_usercenter"), null);
		setContentView(contentView,new ViewGroup.LayoutParams(SDKUtils.getDimenValue(getContext(), "layout_dialog_width"), ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.findViewWithTag("sdk_close_btn").setOnClickListener(this);
		contentView.findViewWithTag("sdk_modify_pwd").setOnClickListener(this);
		contentView.findViewWithTag("sdk_logout_account").setOnClickListener(this);
		// A disabled view does not deliver clicks, so onClick receives sdk_modify_pwd only after a
		// register login.
		if(SDKUtils.getLoginType(mActivity)!= SDKConstant.REGISTER_LOGIN ){
			contentView.findViewWithTag("sdk_modify_pwd").setEnabled(false);
		}
		
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the cache before finishing means a later getInstance builds a new dialog rather
		// than reusing one from a finished activity.
		mInstance = null;
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	public void onClick(View view) {
		if (view.getTag().equals("sdk_close_btn")) {
			dismiss();
		} else if(view.getTag().equals("sdk_modify_pwd")){
			// Opens the password dialog on top of this one without dismissing it.
			SDKPlaformModifyPwd.getInstance(mActivity).show();
		}else if(view.getTag().equals("sdk_logout_account")){
			// Logs out with no callback and then notifies initListener directly, if one is set.
			// The final dismiss also finishes the activity.
			ExternalPlatformInerface.getInstance().logout(mActivity, null);
			if(ExternalPlatformInerface.initListener!=null){
				ExternalPlatformInerface.initListener.onLogoutFinish(SDKConstant.LOGOUT_SUCCESS, "success");
			}
			dismiss();
		}
	}
}
