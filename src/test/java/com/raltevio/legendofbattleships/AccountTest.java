/*
 * Drives the SDK's account screens under Robolectric and checks three things together: the
 * callbacks the game gets in recorder.calls, what SDKDBManager stores, and what the test server
 * counted or holds. Most tests open the account login dialog through openAccountLogin, then type
 * into fields and click buttons by their resource names. One call is already recorded before any
 * login, so a login result lands at index 1 and later callbacks from index 2. restartGame followed
 * by init models a fresh launch that keeps the stored accounts.
 */
package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.meldatra.cn.implement.SDKUnityExternalInterface;
import com.meldatra.cn.utils.BaseSDKUtils;
import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ui.SDKActivity;
import com.pellevo.sdk.platform.ui.SDKLoginMain;
import com.pellevo.sdk.platform.ui.SDKPlaformLogin;
import com.pellevo.sdk.platform.ui.SDKPlaformModifyPwd;
import com.pellevo.sdk.platform.ui.SDKPlaformRegister;
import com.pellevo.sdk.platform.ui.SDKUserCenter;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKProgressDialog;
import com.pellevo.sdk.utils.SDKUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Register, account login, history, change password, user centre, logout and exit, against the platform stand-in. */
public class AccountTest extends SdkHost {
    /**
     * The tests expect this exact body in the init, logout, exit and account-switch results.
     */
    static final String SUCCESS = "{\"result\":1,\"message\":\"success\"}";

    /**
     * Ticks both agreement boxes before pressing sdk_register_login, then returns the account
     * login dialog that opens next.
     */
    private Dialog openAccountLogin() throws Exception {
        Dialog main = initAndOpenLoginScreen();
        ((CheckBox) view(main, "sdk_service_item")).setChecked(true);
        ((CheckBox) view(main, "sdk_protect_item")).setChecked(true);
        click(main, "sdk_register_login");
        return shown(SDKPlaformLogin.class);
    }

    /**
     * Registers the account on the server only after the dialog opens, logs in through the form,
     * and waits until the login result is the second recorded call.
     */
    private void accountLogin(String name, String password) throws Exception {
        Dialog login = openAccountLogin();
        registerOnServer(name, password);
        type(login, "sdk_username", name);
        type(login, "sdk_password", password);
        click(login, "sdk_login_btn");
        waitForCalls(2);
    }

    /**
     * Index 0 is taken to be the account with the latest login; the history test checks this order
     * through lastLoginTime.
     */
    private static User newestStoredAccount() {
        return SDKDBManager.getInstance().findAllUsers().get(0);
    }

    @Test
    public void registerChecksEachFieldThenLogsInWithTheNewAccount() throws Exception {
        click(openAccountLogin(), "sdk_quick_register");
        Dialog register = shown(SDKPlaformRegister.class);
        // The register screen fills in a generated name. The test waits until it has at least six
        // characters and keeps it for the valid rows.
        waitFor(() -> text(register, "sdk_register_user").length() >= 6);
        String name = text(register, "sdk_register_user");
        // Each row holds name, password, confirmation and the expected toast resource. For
        // example, a 3-letter name hits the length limit, and a 7-letter password with an empty
        // confirmation still reads as a missing password.
        String[][] checks = {{"", "", "", "input_your_register_account"}, {"abc", "", "", "input_register_account_limit"},
                {name, "", "", "input_your_password_cannot_null"}, {name, "secret1", "", "input_your_password_cannot_null"},
                {name, "abc", "abc", "input_password_limit"}, {name, "secret1", "secret2", "password_not_same"}};
        for (String[] check : checks) {
            type(register, "sdk_register_user", check[0]);
            type(register, "sdk_password", check[1]);
            type(register, "sdk_password_confirm", check[2]);
            click(register, "sdk_confirm_btn");
            assertEquals(string(check[3]), lastToast());
        }
        // None of the invalid rows may reach the server.
        assertEquals(0, server.requests("/passport/register.do"));

        type(register, "sdk_password", "secret1");
        type(register, "sdk_password_confirm", "secret1");
        click(register, "sdk_confirm_btn");
        waitForCalls(2);
        // The token changes from run to run, so only the start of the login JSON and its
        // userId/extParamter tail are compared.
        assertTrue(recorder.calls.get(1), recorder.calls.get(1).startsWith("loginSuccess {\"result\":1,\"token\":\""));
        assertTrue(recorder.calls.get(1).endsWith("\"userId\":\"" + name + "\",\"extParamter\":\"\"}"));
        assertEquals(2, recorder.calls.size());
        assertEquals(name, newestStoredAccount().getUserName());
        assertEquals("secret1", newestStoredAccount().getPassword());
        // After register and login the stored login type is 3; the logout test below expects 0
        // once the account has been switched.
        assertEquals(3, SDKUtils.getLoginType(game));
        assertTrue(server.passwordIs(name, "secret1"));
    }

    @Test
    public void registerOfATakenNameSaysTheAccountExists() throws Exception {
        click(openAccountLogin(), "sdk_quick_register");
        // The name is taken on the server only after the register screen is open, so the clash can
        // only be found by the server's answer.
        registerOnServer("captain1", "secret1");
        Dialog register = shown(SDKPlaformRegister.class);
        type(register, "sdk_register_user", "captain1");
        type(register, "sdk_password", "secret2");
        type(register, "sdk_password_confirm", "secret2");
        click(register, "sdk_confirm_btn");
        waitForToast(string("sdk_account_isexits"));
        // A failed register adds no callback; only the call made before any login is present.
        assertEquals(1, recorder.calls.size());
    }

    @Test
    public void accountLoginChecksTheFieldsAndTheServersAnswer() throws Exception {
        Dialog login = openAccountLogin();
        registerOnServer("captain1", "secret1");
        // The first two rows fail locally, while the last two reach login.do, which is why two
        // requests are counted. The server tells an unknown name apart from a wrong password.
        String[][] checks = {{"", "secret1", "input_your_login_account"}, {"captain1", "", "input_your_password_cannot_null"},
                {"nobody99", "secret1", "sdk_account_not_exits"}, {"captain1", "wrong12", "sdk_userorname_not_right"}};
        for (String[] check : checks) {
            type(login, "sdk_username", check[0]);
            type(login, "sdk_password", check[1]);
            click(login, "sdk_login_btn");
            waitForToast(string(check[2]));
        }
        assertEquals(2, server.requests("/passport/login.do"));
        assertEquals(1, recorder.calls.size());
    }

    @Test
    public void progressDismissedBeforeItAppearsIsNeverShown() {
        SDKProgressDialog.getInstance().ShowProgressDialog(game, string("sdk_logining"));
        SDKProgressDialog.getInstance().DismissDialog();
        idle();
        assertTrue(showing() == null || !showing().isShowing());
    }

    @Test
    public void accountLoginWithoutRememberedPasswordAsksForItNextTime() throws Exception {
        Dialog login = openAccountLogin();
        registerOnServer("captain1", "secret1");
        ((CheckBox) view(login, "sdk_remeber_pwd")).setChecked(false);
        type(login, "sdk_username", "captain1");
        type(login, "sdk_password", "secret1");
        click(login, "sdk_login_btn");
        waitForCalls(2);
        assertTrue(recorder.calls.get(1).startsWith("loginSuccess {\"result\":1,"));
        assertEquals(2, recorder.calls.size());
        assertEquals("", newestStoredAccount().getPassword());

        restartGame();
        init();
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        SDKActivity screen = (SDKActivity) openStartedScreen(game);
        assertEquals(3, screen.getIntent().getIntExtra("ui_type", 0));
        Dialog again = shown(SDKPlaformLogin.class);
        assertEquals("captain1", text(again, "sdk_username"));
        assertFalse(((CheckBox) view(again, "sdk_remeber_pwd")).isChecked());
        // A volume key must not close the login dialog.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertSame(again, showing());

        // Recreating SDKActivity from the same intent rebuilds the login dialog on the new
        // activity, and pressing back there returns to SDKLoginMain.
        SDKActivity recreated = Robolectric.buildActivity(SDKActivity.class, screen.getIntent()).setup().get();
        Dialog onRecreated = shown(SDKPlaformLogin.class);
        assertSame(recreated, ((ContextWrapper) onRecreated.getContext()).getBaseContext());
        onRecreated.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(showing() instanceof SDKLoginMain);
    }

    @Test
    public void nextLoginSignsTheRememberedAccountInByItself() throws Exception {
        // With the password remembered, SDKLogin after a restart signs in without any click, which
        // makes the second login.do request.
        accountLogin("captain1", "secret1");
        assertEquals("secret1", newestStoredAccount().getPassword());
        restartGame();
        init();
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        waitForCalls(2);
        assertTrue(recorder.calls.get(1).endsWith("\"userId\":\"captain1\",\"extParamter\":\"\"}"));
        assertEquals(2, server.requests("/passport/login.do"));
    }

    @Test
    public void historyPickFillsTheFieldsAndDeleteRemovesTheAccount() throws Exception {
        init();
        SDKDBManager.getInstance().creatDB(game);
        // Each row is name, password and lastLoginTime. newer222 has the higher time and an empty
        // password, so it fills the form and leaves the password field empty.
        for (String[] account : new String[][] {{"older111", "pw1111", "1000"}, {"newer222", "", "2000"}}) {
            User user = new User();
            user.setUserName(account[0]);
            user.setPassword(account[1]);
            user.setLastLoginTime(Long.parseLong(account[2]));
            SDKDBManager.getInstance().saveUser(user);
        }
        Dialog login = openAccountLogin();
        assertEquals("newer222", text(login, "sdk_username"));
        assertEquals("", text(login, "sdk_password"));

        click(login, "history_account_btn");
        ListView list = view(login, "sdk_history_listview");
        assertEquals(View.VISIBLE, ((View) view(login, "sdk_history_linearlayout")).getVisibility());
        // Position 1 is the older account, because the list is ordered newest first; picking it
        // fills both fields with its stored values.
        list.performItemClick(null, 1, 1);
        assertEquals("older111", text(login, "sdk_username"));
        assertEquals("pw1111", text(login, "sdk_password"));

        click(login, "history_account_btn");
        // The delete control in a row is found by its tag. Deleting row 0 removes newer222 from
        // both the list and the database and clears the username field.
        list.getAdapter().getView(0, null, list).findViewWithTag("account_del").performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", text(login, "sdk_username"));
        List<User> stored = SDKDBManager.getInstance().findAllUsers();
        assertEquals(1, stored.size());
        assertEquals("older111", stored.get(0).getUserName());
    }

    @Test
    public void changePasswordChecksTheOldOneAndUpdatesTheStoredAccount() throws Exception {
        accountLogin("captain1", "secret1");
        Dialog centre = openUserCentre();
        assertTrue(view(centre, "sdk_modify_pwd").isEnabled());
        click(centre, "sdk_modify_pwd");
        Dialog modify = shown(SDKPlaformModifyPwd.class);
        assertEquals("captain1", text(modify, "sdk_user_account"));
        click(modify, "sdk_confirm_btn");
        assertEquals(string("sdk_intput_old_pwd"), lastToast());
        type(modify, "sdk_old_password", "secret1");
        // A 5-letter new password and an empty one are both rejected locally, before any request
        // to updatePassword.do.
        for (String tooShort : new String[] {"", "abcde"}) {
            type(modify, "sdk_new_password", tooShort);
            click(modify, "sdk_confirm_btn");
            assertEquals(string("sdk_intput_new_pwd_illegal"), lastToast());
        }
        assertEquals(0, server.requests("/passport/updatePassword.do"));
        assertTrue(server.passwordIs("captain1", "secret1"));

        type(modify, "sdk_old_password", "wrong12");
        type(modify, "sdk_new_password", "newpass1");
        click(modify, "sdk_confirm_btn");
        // A wrong old password is caught by the server, and its code -109 is appended to the toast
        // text.
        waitForToast(string("sdk_userorname_not_right") + "-109");
        type(modify, "sdk_old_password", "secret1");
        click(modify, "sdk_confirm_btn");
        waitForToast(string("sdk_modify_pwd_success"));
        // On success the stored account's password is updated too, so the remembered login keeps
        // working.
        assertEquals("newpass1", newestStoredAccount().getPassword());
        assertTrue(server.passwordIs("captain1", "newpass1"));
    }

    @Test
    public void gamesUserCenterCallFromJavaAndUnityOpensTheUserCentre() throws Exception {
        // The Java and Unity entry points must both open ui_type 5 with SDKUserCenter. The screen
        // is closed on each round so the next round starts clean.
        for (Runnable userCenter : new Runnable[] {() -> SDKExternalInterface.getInstance().SDKUserCenter(game, ""),
                () -> new SDKUnityExternalInterface().SDKUserCenter("Game", "onUserCenter", "")}) {
            userCenter.run();
            assertEquals(5, openStartedScreen(game).getIntent().getIntExtra("ui_type", 0));
            assertTrue(showing() instanceof SDKUserCenter);
            click(showing(), "sdk_close_btn");
        }
    }

    @Test
    public void userCentreLogoutTellsTheGameToSwitchAccount() throws Exception {
        accountLogin("captain1", "secret1");
        click(openUserCentre(), "sdk_logout_account");
        // The logout button sends switchAccount with code 1 as the third call and resets the login
        // type to 0.
        assertEquals("switchAccount 1 " + SUCCESS, recorder.calls.get(2));
        assertEquals(0, SDKUtils.getLoginType(game));
    }

    @Test
    public void logoutAndExitReportSuccessAndTheNextLoginShowsTheLoginScreen() throws Exception {
        accountLogin("captain1", "secret1");
        SDKExternalInterface.getInstance().SDKLogout(recorder, game, "");
        SDKExternalInterface.getInstance().SDKExit(recorder, game, "");
        // Logout and exit each add one success callback, in call order, at indices 2 and 3.
        assertEquals(Arrays.asList("logoutSuccess " + SUCCESS, "exitSuccess " + SUCCESS), recorder.calls.subList(2, 4));
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        // After a logout, the next SDKLogin opens ui_type 4 instead of signing in. Closing that
        // screen reports loginFail with result -1 and an empty token and userId.
        assertEquals(4, openStartedScreen(game).getIntent().getIntExtra("ui_type", 0));
        click(showing(), "sdk_close_btn");
        assertEquals("loginFail {\"result\":-1,\"token\":\"\",\"userId\":\"\",\"extParamter\":\"\"}", recorder.calls.get(4));
    }

    @Test
    public void unityGameGetsEachResultAtTheObjectAndMethodItGave() throws Exception {
        SDKUnityExternalInterface unity = new SDKUnityExternalInterface();
        // The switch target is registered before init. Every other result goes to the object and
        // method named in its own call, e.g. the user-centre logout reaches Game.onSwitch.
        unity.SetSDKLogout("Game", "onSwitch");
        init(() -> unity.SDKInit("Game", "onInit", ""));
        rememberAccount("captain1", "secret1");
        unity.SDKLogin("Game", "onLogin", "");
        // Two messages, init then login, show that the remembered account signed in before the
        // user centre opens.
        waitFor(() -> unityMessages().size() == 2);
        click(openUserCentre(), "sdk_logout_account");
        unity.SDKLogout("Game", "onLogout", "");
        unity.SDKExit("Game", "onExit", "");
        List<String> messages = unityMessages();
        assertEquals("Game.onInit:" + SUCCESS, messages.get(0));
        assertTrue(messages.get(1), messages.get(1).startsWith("Game.onLogin:{\"result\":1,\"token\":"));
        assertEquals(Arrays.asList("Game.onSwitch:" + SUCCESS, "Game.onLogout:" + SUCCESS, "Game.onExit:" + SUCCESS),
                messages.subList(2, 5));
    }

    @Test
    public void initFillsAnEmptyAccountListWithThisDevicesOwnAccounts() throws Exception {
        // After a restart, an empty local list is filled with the server's captain accounts,
        // stored without passwords. The account created through the Google third-party login is
        // left out, so the list holds two entries.
        init();
        registerOnServer("captain1", "secret1");
        registerOnServer("captain2", "secret2");
        HttpRequest.sdkThirdLoginGoogle(game, new BaseListener() {
            public void onSuccess(int code, String data) { }
            public void onFail(int code, String info) { }
        }, "player@example.com", "gtoken");
        waitFor(() -> server.hasAccount("player@example.com"));
        restartGame();
        init();
        waitFor(() -> SDKDBManager.getInstance().findAllUsers().size() == 2);
        for (User user : SDKDBManager.getInstance().findAllUsers()) {
            assertTrue(user.getUserName().startsWith("captain"));
            assertEquals("", user.getPassword());
        }
    }

    @Test
    public void activationIsRememberedOnlyAfterTheServerAnswered() throws Exception {
        // With the server stopped, init's activation fails and isDeviceIdRem must stay false. The
        // finally block restarts the server for the rest of the test.
        server.stop();
        try {
            SDKExternalInterface.getInstance().SDKInit(recorder, game, "");
            waitFor(() -> !ShadowLog.getLogsForTag("sdk_platform").stream()
                    .filter(log -> log.msg.startsWith("gameActivation onError")).findAny().isEmpty());
            assertFalse(BaseSDKUtils.isDeviceIdRem(game));
        } finally {
            restartServer();
        }
        init();
        waitFor(() -> BaseSDKUtils.isDeviceIdRem(game));
        assertTrue(server.isActivated(BaseSDKUtils.getDeviceID(game)));
        // A second init must not activate again, so activation.do stays at one request.
        init();
        waitForCalls(3);
        assertEquals(1, server.requests("/passport/activation.do"));
    }
}
