/*
 * Presents the login-choice dialog, which offers Google, Facebook or platform-account login, each
 * allowed only when both agreement checkboxes are ticked. Tapping an agreement label loads its URL
 * from the SDK properties into an embedded WebView panel. The close button and any key press hide
 * that panel before they can close the dialog. Closing the dialog finishes its host Activity and,
 * unless LOGIN_STATE is 1, reports a login failure.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.SDKUtils;

public class SDKLoginMain extends Dialog implements View.OnClickListener {
    private static SDKLoginMain mInstance = null;
    EditText passwordConfirmEditText;
    EditText passwordEditText;
    EditText userNameEditText;
    private Activity mActivity = null;
    CheckBox serviceCheckBox = null;
    CheckBox protectCheckBox = null;
    WebView itemWebVew = null;
    RelativeLayout relativeLayout = null;

    private SDKLoginMain(Activity activity) {
        super(activity, SDKUtils.getResStyleId(activity, "sdkOverseaDialogStyle"));
        mActivity = activity;
    }

    public static SDKLoginMain getInstance(Activity activity) {
        // A new dialog is built when none exists or the cached one belongs to another Activity,
        // since dismiss finishes the Activity it holds.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new SDKLoginMain(activity);
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(getContext()).inflate(
                SDKUtils.getResLayoutId(getContext(), "sdk_login_main"), null);
        // Width comes from the layout_dialog_width dimension; height wraps the content.
        setContentView(contentView, new ViewGroup.LayoutParams(SDKUtils.getDimenValue(getContext(),
                "layout_dialog_width"), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Views are found by tag, so the tags in the sdk_login_main layout must match these
        // strings exactly; a missing tag yields a null view here.
        contentView.findViewWithTag("sdk_google_login").setOnClickListener(this);
        contentView.findViewWithTag("sdk_facebook_login").setOnClickListener(this);
        contentView.findViewWithTag("sdk_register_login").setOnClickListener(this);
        contentView.findViewWithTag("sdk_close_btn").setOnClickListener(this);
        contentView.findViewWithTag("sdk_service_check").setOnClickListener(this);
        contentView.findViewWithTag("sdk_protect_check").setOnClickListener(this);
        itemWebVew = (WebView) contentView.findViewWithTag("item_show_webview");
        serviceCheckBox = (CheckBox) contentView.findViewWithTag("sdk_service_item");
        protectCheckBox = (CheckBox) contentView.findViewWithTag("sdk_protect_item");
        relativeLayout = (RelativeLayout) contentView.findViewWithTag("sdk_item_webview");
    }

    @Override
    public void onClick(View view) {
        if (view.getTag().equals("sdk_google_login")) {
            // Both agreements must be checked; otherwise a toast shows the sdk_checked_item string
            // and no login starts.
            if(serviceCheckBox.isChecked() && protectCheckBox.isChecked()){
                // isAutoLogin false lets the Google flow close this dialog on success.
                SDKGoogleLogin.getInstance().sdkGoogleLogin(mActivity,false);
            }else{
                Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_checked_item"), Toast.LENGTH_SHORT).show();
            }
        }else if (view.getTag().equals("sdk_facebook_login")) {
            if(serviceCheckBox.isChecked() && protectCheckBox.isChecked()){
                SDKFacebookLogin.getInstance().sdkFacebookLogin(mActivity, false);
            }else{
                Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_checked_item"), Toast.LENGTH_SHORT).show();
            }
        }else if (view.getTag().equals("sdk_close_btn")) {
            // When the agreement panel is open, the close button only hides it, so closing the
            // dialog takes a second press.
            if (relativeLayout.getVisibility() == View.VISIBLE) {
                relativeLayout.setVisibility(View.GONE);
            }else{
                dismiss();
            }
        } else if (view.getTag().equals("sdk_register_login")) {
            if(serviceCheckBox.isChecked() && protectCheckBox.isChecked()){
                SDKPlaformLogin.getInstance(mActivity).show();
            }else{
                Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_checked_item"), Toast.LENGTH_SHORT).show();
            }
        }else if (view.getTag().equals("sdk_protect_check")) {
            // The two agreement labels differ only in which property key names the page URL.
            showRegulations(itemWebVew, SDKUtils.getPropertiesParameter(getContext(), "private_item"));
            relativeLayout.setVisibility(View.VISIBLE);
        }else if (view.getTag().equals("sdk_service_check")) {
            relativeLayout.setVisibility(View.VISIBLE);
            showRegulations(itemWebVew, SDKUtils.getPropertiesParameter(getContext(), "service_item"));
        }
    }

    @Override
    public void dismiss() {
        // Dismissal also ends the host Activity and drops the shared instance, so the next
        // getInstance builds a fresh dialog.
        super.dismiss();
        if (mActivity != null) {
            mActivity.finish();
        }
        mInstance = null;
        // Any dismissal before LOGIN_STATE reaches 1, including the close button, is reported as a
        // failed login.
        if (ExternalPlatformInerface.LOGIN_STATE != 1) {
            SDKUtils.loginFail();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // While the agreement panel is visible, any key press, not only Back, hides it and is
    	 // consumed.
    	 if (relativeLayout.getVisibility() == View.VISIBLE) {
    		 relativeLayout.setVisibility(View.GONE);
    		 return true;
    	 }else{
    		 return super.onKeyDown(keyCode, event);
    	 }
       
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void showRegulations(WebView webView, String urlContent) {
        // Loads the agreement page as UTF-8 with zoom off and smaller text; an exception while
        // loading is only logged.
        WebSettings setting = webView.getSettings();
        setting.setDefaultTextEncodingName("utf-8");// 设置网页编码
        setting.setSupportZoom(false);
        setting.setTextSize(WebSettings.TextSize.SMALLER);
        try {
            webView.loadUrl(urlContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
