package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.SDKConstant;

/**
 * Hosts the SDK dialogs: the "ui_type" extra chooses SDKPlaformLogin, SDKUserCenter or
 * ServiceDialog, and any other or missing value shows SDKLoginMain. Activity results are forwarded
 * to ExternalPlatformInerface so the Facebook and Google clients receive them.
 */
public class SDKActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	public void initView(){
		Intent intent = getIntent();
		// When the extra is missing, the default LOGIN_MAIN_UI matches none of the checks and
		// falls through to the else branch.
		if(intent.getIntExtra("ui_type", SDKConstant.LOGIN_MAIN_UI) == SDKConstant.REGISTER_LOGIN){
			SDKPlaformLogin.getInstance(SDKActivity.this).show();
		}else if(intent.getIntExtra("ui_type", SDKConstant.LOGIN_MAIN_UI) == SDKConstant.SDK_USERCENTER){
			SDKUserCenter.getInstance(this).show();
		}else if(intent.getIntExtra("ui_type", SDKConstant.LOGIN_MAIN_UI) == SDKConstant.SDK_SERVICE){
			ServiceDialog.getInstance(SDKActivity.this).show();
		}else{
			SDKLoginMain.getInstance(SDKActivity.this).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ExternalPlatformInerface.getInstance().onActivityResult(requestCode, resultCode, data);
	}

}
