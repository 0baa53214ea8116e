/*
 * Shows a registration dialog that collects a user name, a password and its confirmation, checks
 * them locally and submits them with HttpRequest.sdkRegister. When the dialog is created it asks
 * HttpRequest.sdkGetRegisterAccount for a suggested name and writes it into the name field if the
 * reply's result is "1". On a successful register reply it stores a User through SDKDBManager,
 * sets ExternalPlatformInerface.LOGIN_STATE to 1, and closes this dialog along with the
 * SDKPlaformLogin and SDKLoginMain dialogs for the same activity. It then reports the login
 * through SDKUtils. One instance is cached in a static field, and dismiss clears it, so the next
 * getInstance call builds a fresh dialog.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.CharsWatcher;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPlaformRegister extends Dialog implements View.OnClickListener{
	
	/**
	 * Cached dialog. It is replaced when a different activity asks for it and reset to null by
	 * dismiss.
	 */
	private static SDKPlaformRegister mInstance = null;
	EditText userNameEditText,passwordEditText,confirmEditText;
	ImageButton userNameDeleteButton,passwordDeleteButton,confirmPasswordButton;
	CheckBox checkBox;
	
	private Activity mActivity = null;
	private SDKPlaformRegister(Activity activity) {
		// The dialog style is resolved by name through SDKUtils at run time, so a style named
		// sdkOverseaDialogStyle must be reachable from the activity's resources.
		super(activity,SDKUtils.getResStyleId(activity, "sdkOverseaDialogStyle"));
		mActivity = activity;
	}
	
	/**
	 * Reuses the cached dialog only when it was built for this same activity, compared by
	 * reference. Otherwise it creates a new one bound to the given activity.
	 */
	public static SDKPlaformRegister getInstance(Activity activity){
		if(mInstance == null || mInstance.mActivity != activity){
			mInstance = new SDKPlaformRegister(activity);
		}
		return mInstance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws; this is why
		// it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(getContext()).inflate(
				SDKUtils.getResLayoutId(getContext(), "sdk_register"), null);
		// The width comes from the layout_dialog_width dimension, and the height wraps the
		// content.
		setContentView(contentView, new ViewGroup.LayoutParams(SDKUtils.getDimenValue(getContext(), "layout_dialog_width"), ViewGroup.LayoutParams.WRAP_CONTENT));
		// Views are found by tag, and onClick compares the same tag strings, so the tags in the
		// sdk_register layout must match both places exactly.
		userNameEditText = (EditText) contentView.findViewWithTag("sdk_register_user");
		passwordEditText = (EditText) contentView.findViewWithTag("sdk_password");
		confirmEditText = (EditText) contentView.findViewWithTag("sdk_password_confirm");
		userNameDeleteButton = (ImageButton) contentView.findViewWithTag("sdk_username_delete_icon");
		passwordDeleteButton = (ImageButton) contentView.findViewWithTag("sdk_password_delete_icon");
		confirmPasswordButton = (ImageButton) contentView.findViewWithTag("sdk_confirmpwd_delete_icon");
		
		userNameDeleteButton.setOnClickListener(this);
		passwordDeleteButton.setOnClickListener(this);
		confirmPasswordButton.setOnClickListener(this);
		
		contentView.findViewWithTag("sdk_cancel_btn").setOnClickListener(this);
		contentView.findViewWithTag("sdk_confirm_btn").setOnClickListener(this);
		contentView.findViewWithTag("sdk_close_btn").setOnClickListener(this);
		
		checkBox = (CheckBox) contentView.findViewWithTag("checkbox_pwd_check");
	
		// The checkbox switches only the password field between visible and masked text. The
		// confirm field keeps whatever input type the layout gives it.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SDKUtils.SDKLog("onCheckedChanged:"+isChecked+";buttonView.isChecked():"+buttonView.isChecked());
				if(isChecked){
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		userNameEditText.addTextChangedListener(new CharsWatcher(userNameEditText));
		// The suggested-name request starts only after the fields are bound, because its callback
		// writes into userNameEditText. initView then attaches the focus listeners.
		sdkGetRegisterAccoount();
		initView();
		
	}
	
	/**
	 * Each delete icon is visible only while its own field has focus and is gone otherwise, so at
	 * most one icon shows at a time.
	 */
	private void initView(){
		userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					userNameDeleteButton.setVisibility(View.VISIBLE);
				}else{
					userNameDeleteButton.setVisibility(View.GONE);
				}
				
			}
		});
		
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					passwordDeleteButton.setVisibility(View.VISIBLE);
				}else{
					passwordDeleteButton.setVisibility(View.GONE);
				}
				
			}
		});
		
		confirmEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					confirmPasswordButton.setVisibility(View.VISIBLE);
				}else{
					confirmPasswordButton.setVisibility(View.GONE);
				}
				
			}
		});
	}

	/**
	 * Dispatches on the clicked view's tag. Every view given this listener in onCreate carries one
	 * of the tags tested below.
	 */
	public void onClick(View view) {
		if (view.getTag().equals("sdk_confirm_btn")) {
			
			String userName = userNameEditText.getText()+"";
			String password = passwordEditText.getText()+"";
			String confirmPwd = confirmEditText.getText()+"";
			
			// Checks run in order and the first failure shows its toast and stops. For example,
			// name "abc" fails the six-character limit. Name "player1" with password "12345" fails
			// the password limit. Passwords "secret1" and "secret2" fail the match check. An empty
			// confirm field is reported before a short password.
			if(TextUtils.isEmpty(userName)){
				Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "input_your_register_account"), Toast.LENGTH_SHORT).show();
			}else if(userName.length()>0&&userName.length()<6){
				Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "input_register_account_limit"), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(password)){
				Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "input_your_password_cannot_null"), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(confirmPwd)){
				Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "input_your_password_cannot_null"), Toast.LENGTH_SHORT).show();
			}else if(password.length()>0&&password.length()<6){
				Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "input_password_limit"), Toast.LENGTH_SHORT).show();
			}else if(!password.equals(confirmPwd)){
				Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "password_not_same"), Toast.LENGTH_SHORT).show();
			}
			else {
				sdkRegister(userName, password);
			}
		} else if(view.getTag().equals("sdk_close_btn")){
			dismiss();
		}else if(view.getTag().equals("sdk_cancel_btn")){
			dismiss();
		}else if(view.getTag().equals("sdk_username_delete_icon")){
			// Clearing uses an empty string rather than null, so later getText calls still return
			// text.
			userNameEditText.setText("");
		}else if(view.getTag().equals("sdk_password_delete_icon")){
			passwordEditText.setText("");
		}else if(view.getTag().equals("sdk_confirmpwd_delete_icon")){
			confirmEditText.setText("");
		}
		
	}

	/**
	 * Asks for a suggested account name. A failed request is ignored, and a malformed reply is
	 * only printed, so in both cases the name field keeps what the user typed.
	 */
	private void sdkGetRegisterAccoount() {
		HttpRequest.sdkGetRegisterAccount(getContext(), new BaseListener() {

			public void onSuccess(int code, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					try {
						JSONObject jsonObject = new JSONObject(msg);
						// optString returns "" for a missing key, so a reply without result simply
						// leaves the field unchanged.
						if (jsonObject.optString("result").equals("1")) {
							String userName = jsonObject.optString("passportName");
							userNameEditText.setText(userName);
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

			public void onFail(int code, String msg) {

			}
		});

	}
	/**
	 * Sends the checked name and password. A result of "1" passes the reply's token and
	 * passportName to registerSuccess. "-101" shows the account-exists toast. Any other result
	 * shows the failure text with the code appended, for example "...-102". An empty body shows
	 * nothing, and unparsable JSON shows the plain failure toast.
	 */
	private void sdkRegister(final String userName,final String password) {
		HttpRequest.sdkRegister(getContext(), new BaseListener() {
			
			public void onSuccess(int code, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					try {
						JSONObject jsonObject = new JSONObject(msg);
						String result=jsonObject.optString("result");
						if(result.equals("1")){
							String token=jsonObject.optString("token");
							String passportName=jsonObject.optString("passportName");
							registerSuccess(userName,password,token,passportName);
						}else if(result.equals("-101")){
							Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_account_isexits"), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_register_fail")+result, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {							
						e.printStackTrace();
						Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_register_fail"), Toast.LENGTH_SHORT).show();
					}

				}
			}
			
			public void onFail(int code, String msg) {
				Toast.makeText(getContext(), SDKUtils.getStringValue(getContext(), "sdk_register_fail"), Toast.LENGTH_SHORT).show();
			}
		}, userName,password);
	}
	
	/**
	 * The password is saved only when remember-password is on and is stored as "" otherwise.
	 * creatDB is called before saveUser so the store is open for the write.
	 */
	private void registerSuccess(String userName,String password,String token,String passportName){
		User user = new User();
		if(SDKUtils.isRemberPwd(mActivity)){
			user.setPassword(password);
		}else{
			user.setPassword("");
		}
		user.setUserName(userName);
		user.setLastLoginTime(System.currentTimeMillis());
		user.setStatus(0);
		user.setVisitor(0);
		SDKDBManager.getInstance().creatDB(mActivity);
		SDKDBManager.getInstance().saveUser(user);
		
		Toast.makeText(getContext(),  SDKUtils.getStringValue(getContext(), "sdk_register_success"), Toast.LENGTH_SHORT).show();
		// LOGIN_STATE is set before the dialogs close and before loginSuccess runs, so code
		// reached from those calls already sees the logged-in state.
		ExternalPlatformInerface.LOGIN_STATE = 1;
		dismiss();
		// The login dialogs are obtained through getInstance for the same activity, so the ones
		// that were shown for it are dismissed.
		SDKPlaformLogin.getInstance(mActivity).dismiss();
		SDKLoginMain.getInstance(mActivity).dismiss();
		SDKUtils.loginSuccess(mActivity, userName, token,passportName);
		// The login type is recorded after loginSuccess. SDKUserCenter reads it to decide whether
		// password change is enabled.
		SDKUtils.saveLoginType(mActivity, SDKConstant.REGISTER_LOGIN);
		
	}

	/**
	 * Clearing the cache makes the next getInstance build a new dialog, whose onCreate inflates
	 * the layout again and requests a new suggested name.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		mInstance = null;
	}
}
