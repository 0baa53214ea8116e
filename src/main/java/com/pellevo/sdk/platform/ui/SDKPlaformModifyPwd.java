/*
 * Shows a dialog for changing the password of the account whose name comes from
 * ExternalPlatformInerface.userName, with fields for the old and new passwords. Confirm needs a
 * non-empty old password and a new one of at least six characters, then sends name, old and new
 * password through HttpRequest.sdkModifyPwd. The listener passes a success reply to
 * modifyPwdSuccess, which reads its "result" field, and a failure to modifyPwdFail. A result of
 * "1" saves the new password for that account in the local database and closes the dialog. One
 * instance is cached per Activity, and dismissing it also dismisses SDKUserCenter.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKUtils;

import org.json.JSONObject;

public class SDKPlaformModifyPwd extends Dialog implements View.OnClickListener {

    /**
     * Cached dialog for getInstance; dismiss sets it back to null.
     */
    private static SDKPlaformModifyPwd mInstance = null;
    private Activity mActivity = null;

    TextView userNameTextView;
    EditText passwordOld;
    EditText passwordNew;

    ImageButton passwordOldDeleteButton;
    ImageButton passwordNewDeleteButton;

    private SDKPlaformModifyPwd(Activity activity) {
        super(activity, SDKUtils.getResStyleId(activity,
                "sdkOverseaDialogStyle"));
        this.mActivity = activity;
    }

    /**
     * Reuses the cached dialog only when it belongs to this same Activity; otherwise a new one is
     * built.
     */
    public static SDKPlaformModifyPwd getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new SDKPlaformModifyPwd(activity);
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);// 点击空白处不能消失
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View contentView = inflater.inflate(
                SDKUtils.getResLayoutId(getContext(), "sdk_modify_pwd"), null);
        setContentView(
                contentView,
                new ViewGroup.LayoutParams(SDKUtils.getDimenValue(getContext(),
                        "layout_dialog_width"),
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // Views are found by tag, so these strings must match the sdk_modify_pwd layout.
        userNameTextView = (TextView) contentView
                .findViewWithTag("sdk_user_account");
        passwordOld = (EditText) contentView
                .findViewWithTag("sdk_old_password");
        passwordNew = (EditText) contentView
                .findViewWithTag("sdk_new_password");

        passwordOldDeleteButton = (ImageButton) contentView
                .findViewWithTag("sdk_password_delete_icon");
        passwordNewDeleteButton = (ImageButton) contentView
                .findViewWithTag("sdk_confirmpwd_delete_icon");
        passwordOldDeleteButton.setOnClickListener(this);
        passwordNewDeleteButton.setOnClickListener(this);
        contentView.findViewWithTag("sdk_cancel_btn").setOnClickListener(
                this);
        contentView.findViewWithTag("sdk_confirm_btn").setOnClickListener(
                this);
        contentView.findViewWithTag("sdk_close_btn").setOnClickListener(
                this);
        // The account name is read once, when the view is built; later changes to the static field
        // don't reach an open dialog.
        userNameTextView.setText(ExternalPlatformInerface.userName);
        initView();

    }

    private void initView() {

        passwordOld
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Each delete icon is shown only while its own field has focus.
                        if (hasFocus) {
                            passwordOldDeleteButton
                                    .setVisibility(View.VISIBLE);
                        } else {
                            passwordOldDeleteButton
                                    .setVisibility(View.GONE);
                        }
                    }
                });

        passwordNew
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            passwordNewDeleteButton
                                    .setVisibility(View.VISIBLE);
                        } else {
                            passwordNewDeleteButton
                                    .setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("sdk_confirm_btn")) {

            String oldPwd = passwordOld.getText()
                    .toString();
            String newPwd = passwordNew.getText()
                    .toString();
            
            // Example: old "abc" with new "12345" fails the length check (5 < 6) and shows the
            // illegal-new-password message; the request is sent only when both checks pass.
            if (TextUtils.isEmpty(oldPwd)) {
                Toast.makeText(this.getContext(), SDKUtils.getStringValue(getContext(), "sdk_intput_old_pwd"), Toast.LENGTH_SHORT)
                        .show();
            } else if (TextUtils.isEmpty(newPwd)
                    || newPwd.length() < 6) {
                Toast.makeText(this.getContext(), SDKUtils.getStringValue(getContext(), "sdk_intput_new_pwd_illegal"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Success and failure each go to one handler below; the values sent are the
                // current field texts, the same as oldPwd and newPwd.
                HttpRequest.sdkModifyPwd(getContext(), new BaseListener(){

                    @Override
                    public void onSuccess(int code, String result) {
                        modifyPwdSuccess(result);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        modifyPwdFail(code);
                    }
                
                }, userNameTextView.getText()+"", passwordOld.getText()+"", passwordNew.getText()+"");
            }

        } else if (v.getTag().equals("sdk_close_btn")) {
            // Close and cancel both end in dismiss, which also closes the user center.
            dismiss();
        } else if (v.getTag().equals("sdk_cancel_btn")) {
            dismiss();
        } else if (v.getTag().equals("sdk_password_delete_icon")) {
            passwordOld.setText("");
        } else if (v.getTag().equals("sdk_confirmpwd_delete_icon")) {
            passwordNew.setText("");
        }
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        mInstance = null;
        // Closes SDKUserCenter for the same Activity as well, so every way out of this dialog
        // leaves both closed.
        SDKUserCenter.getInstance(mActivity).dismiss();
    }
    
    /**
     * A blank reply, a reply that isn't JSON (caught below) and any result other than "1" or
     * "-109" all count as failure; optString gives "" for a missing result, which lands in the
     * generic branch.
     */
    private void modifyPwdSuccess(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_modify_pwd_fail"), Toast.LENGTH_SHORT).show();
            } else {
                
                JSONObject mJsonObject = new JSONObject(result);
                String mJsonResult = mJsonObject
                        .optString("result");
                if (mJsonResult.equals("1")) {
                    Toast.makeText(
                            getContext(),
                            SDKUtils.getStringValue(getContext(), "sdk_modify_pwd_success"),
                            Toast.LENGTH_SHORT).show();
                    // The new password is read from the field when the reply arrives, not from
                    // when the request was sent.
                    updateUser(userNameTextView.getText()
                            + "",passwordNew.getText()
                            + "");
                } else if(mJsonResult.equals("-109")){
                    // Shows the wrong-account-or-password message with the code appended, for
                    // example ending in -109.
                    Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_userorname_not_right") + mJsonResult, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_modify_pwd_fail") + mJsonResult, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_modify_pwd_fail"), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Builds a User with the current time, status 0 and visitor 0, updates the row if SDKDBManager
     * reports that user exists, otherwise saves a new one, then closes this dialog.
     */
    private void updateUser(String userName,String password){
        User user = new User();
        user.setUserName(userName);
        user.setPassword(password);
        user.setLastLoginTime(System.currentTimeMillis());
        user.setStatus(0);
        user.setVisitor(0);
         // The database is set up before the existence check, as in the login dialog.
         SDKDBManager.getInstance().creatDB(mActivity);
        if(SDKDBManager.getInstance().isExits(user)){
            SDKDBManager.getInstance().updateUser(user);
        }else{
            SDKDBManager.getInstance().saveUser(user);
        }
        this.dismiss();
    }

    private void modifyPwdFail(int code) {
        // The failure code is appended to the message so the user sees which error came back.
        Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_modify_pwd_fail") + code, Toast.LENGTH_SHORT).show();
    }

}
