/*
 * Shows a login dialog for the SDK's own accounts, built from a layout resource looked up by name,
 * with its views found by tag. On creation it fills both fields from the first user SDKDBManager
 * returns and sets the remember-password box from the value SDKUtils has stored. Every button
 * click goes through one onClick that branches on the clicked view's tag. The login button needs
 * both fields non-empty before it passes them to SDKRegisterAccountLogin, and the history button
 * toggles a list of stored users whose selection fills the fields. One instance is cached per
 * Activity and dropped on dismiss, and the close button shows SDKLoginMain.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

import java.util.List;

public class SDKPlaformLogin extends Dialog implements View.OnClickListener {

    /**
     * Cached dialog handed out by getInstance; dismiss sets it back to null so the next call
     * builds a fresh dialog with freshly loaded fields.
     */
    private static SDKPlaformLogin mInstance = null;
    private Activity mActivity = null;
    

    EditText userNameEditText = null;
    EditText passwordEditText = null;
    LinearLayout linearLayout = null;
    ListView lisView = null;
    MyAdapter myAdapter = null;
    /**
     * Users last read from the database, refilled by SDKHisroryCheck and each time the history
     * list opens; mItemClickListener indexes it by list position, so it must be the same list
     * given to the adapter.
     */
    List<User> userList = null;
    CheckBox mRemberPwdBox = null;

    ImageButton userNameDeleteButton = null;
    ImageButton passwordDeleteButton = null;
    ImageButton historyButton = null;

    private SDKPlaformLogin(Activity activity) {
        super(activity, SDKUtils.getResStyleId(activity,
                "sdkOverseaDialogStyle"));
        this.mActivity = activity;
    }

    /**
     * Reuses the cached dialog only if it was built for this exact Activity (reference
     * comparison); otherwise, or when nothing is cached, a new dialog replaces it.
     */
    public static SDKPlaformLogin getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new SDKPlaformLogin(activity);
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);// 点击空白处不能消失
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View loginView = inflater.inflate(
                SDKUtils.getResLayoutId(getContext(), "sdk_login"), null);
        // Width comes from the layout_dialog_width dimen resource; height wraps the content.
        setContentView(
                loginView,
                new ViewGroup.LayoutParams(SDKUtils.getDimenValue(getContext(),
                        "layout_dialog_width"),
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // Lookups use view tags, so these strings must match the tags in the sdk_login layout; a
        // missing tag gives null, and the listener calls below would then throw.
        userNameEditText = (EditText) loginView
                .findViewWithTag("sdk_username");
        passwordEditText = (EditText) loginView
                .findViewWithTag("sdk_password");
        linearLayout = (LinearLayout) loginView
                .findViewWithTag("sdk_history_linearlayout");
        lisView = (ListView) loginView
                .findViewWithTag("sdk_history_listview");

        mRemberPwdBox = (CheckBox) loginView.findViewWithTag("sdk_remeber_pwd");
        userNameDeleteButton = (ImageButton) loginView
                .findViewWithTag("sdk_username_delete_icon");
        passwordDeleteButton = (ImageButton) loginView
                .findViewWithTag("sdk_password_delete_icon");
        historyButton = (ImageButton) loginView
                .findViewWithTag("history_account_btn");
        userNameDeleteButton.setOnClickListener(this);
        passwordDeleteButton.setOnClickListener(this);
        loginView.findViewWithTag("sdk_login_btn").setOnClickListener(this);
        loginView.findViewWithTag("sdk_quick_register")
                .setOnClickListener(this);
        loginView.findViewWithTag("sdk_close_btn")
                .setOnClickListener(this);
        historyButton.setOnClickListener(this);

        // Runs after the edit texts are found because it writes into them.
        SDKHisroryCheck();

        // Stores the remember-password choice each time the box changes; initView then sets the
        // box from the stored value, which can fire this listener and write that same value back.
        mRemberPwdBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            SDKUtils.remberPwdSet(mActivity, SDKConstant.REMBER_PWD);
                        } else {
                            SDKUtils.remberPwdSet(mActivity,
                                    SDKConstant.UN_REMBER_PWD);
                        }

                    }
                });

        initView();

    }

    private void initView() {

        if (SDKUtils.isRemberPwd(mActivity)) {
            mRemberPwdBox.setChecked(true);
        } else {
            mRemberPwdBox.setChecked(false);
        }

        userNameEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The delete icon shows only while its field has focus; the username icon
                        // hides as INVISIBLE, keeping its space, while the password icon below
                        // uses GONE.
                        if (hasFocus) {
                            userNameDeleteButton
                                    .setVisibility(View.VISIBLE);
                        } else {
                            userNameDeleteButton
                                    .setVisibility(View.INVISIBLE);
                        }
                    }
                });

        passwordEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            passwordDeleteButton
                                    .setVisibility(View.VISIBLE);
                        } else {
                            passwordDeleteButton
                                    .setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("sdk_quick_register")) {
            SDKPlaformRegister.getInstance(mActivity).show();
        } else if (v.getTag().equals("sdk_close_btn")) {
            // Closing dismisses this dialog, which clears the cache, and returns to SDKLoginMain.
            dismiss();
            SDKLoginMain.getInstance(mActivity).show();
        } else if (v.getTag().equals("sdk_login_btn")) {

            // Appending "" turns the Editable into a String.
            String userName =userNameEditText.getText() + "";
            String password = passwordEditText.getText()
                    + "";

            // Fields are checked in order, so with both empty only the account message shows; the
            // password is checked only once a name is present.
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(
                        getContext(),
                        SDKUtils.getStringValue(getContext(), "input_your_login_account"),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(
                        getContext(),
                        SDKUtils.getStringValue(getContext(), "input_your_password_cannot_null"),
                        Toast.LENGTH_SHORT).show();
            } else {
                sdkRegisterAccountLogin(userName, password);
            }

        } else if (v.getTag().equals("history_account_btn")) {
            // The same button both opens and closes the history list.
            if (linearLayout.getVisibility() == View.VISIBLE) {
                linearLayout.setVisibility(View.GONE);
            } else {

                // The database is set up before each query, as in SDKHisroryCheck.
                SDKDBManager.getInstance().creatDB(mActivity);

                userList = SDKDBManager.getInstance()
                        .findAllUsers();
                // With no stored users the list stays hidden and the click does nothing visible.
                if (userList != null && userList.size() > 0) {

                    myAdapter = new MyAdapter(getContext(),
                            userList, userNameEditText);
                    lisView.setAdapter(myAdapter);
                    linearLayout.setVisibility(View.VISIBLE);
                    lisView.setOnItemClickListener(mItemClickListener);
                }
            }
        } else if (v.getTag().equals("sdk_username_delete_icon")) {
            userNameEditText.setText("");
        } else if (v.getTag().equals("sdk_password_delete_icon")) {
            passwordEditText.setText("");
        }
    }

    /**
     * Picking a stored user hides the list and fills the name; an empty stored password clears the
     * field and focuses it for typing, otherwise the password is filled and the caret put after
     * it, for example at 8 for an eight-character password.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            linearLayout.setVisibility(View.GONE);
            userNameEditText.setText(userList.get(position).getUserName());
            if (TextUtils.isEmpty(userList.get(position).getPassword())) {
                passwordEditText.setText("");
                passwordEditText.requestFocus();
            } else {
                passwordEditText.setText(userList.get(position)
                        .getPassword());
                passwordEditText.setSelection(
                        userList.get(position)
                                .getPassword().length());
            }

        }

    };

    /**
     * Prefills from index 0 of findAllUsers, so whichever user the database returns first is
     * shown; an empty or null result leaves both fields unchanged.
     */
    private void SDKHisroryCheck() {
        SDKDBManager.getInstance().creatDB(mActivity);
        userList = SDKDBManager.getInstance()
                .findAllUsers();
        if (userList != null && userList.size() > 0) {
            userNameEditText.setText(userList.get(0).getUserName());
            if (!TextUtils.isEmpty(userList.get(0).getPassword())) {
                passwordEditText.setText(userList.get(0)
                        .getPassword());
            } else {
                passwordEditText.setText("");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows SDKLoginMain, and the event still goes to the Dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKLoginMain.getInstance(mActivity).show();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sdkRegisterAccountLogin(String userName, String password) {
        SDKRegisterAccountLogin.getInstance().sdkRegisterAccountLogin(
                mActivity, userName, password, false);
    }

    /**
     * Any touch the dialog's views don't consume hides the history list; the null check covers
     * touches before onCreate has found the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the cache means the next getInstance builds a new dialog and reloads stored
        // users.
        mInstance = null;
    }

}
