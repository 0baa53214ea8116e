/*
 * Signs in through the Google and Facebook buttons of the SDK login screen, with the provider's
 * account placed on the device through AccountManager. The tests check the listener's
 * loginSuccess, the saved login type, the account the server made and what logout clears. After
 * restartGame, a saved social login signs in again by itself, and once the device account is gone
 * it falls back to the login screen. The share tests feed JSON strings to facebookShare from Java
 * and from Unity and compare the answers in order.
 */
package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.widget.CheckBox;

import cn.pellevo.sdk.gp.GoogleLogin;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.meldatra.cn.implement.SDKUnityExternalInterface;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.SDKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Google Play Games and Facebook sign-in through their stand-ins, and Facebook share. */
public class SignInTest extends SdkHost {
    /**
     * Token type the Google account's token is stored under, so sign-in finds a token for that
     * scope.
     */
    static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

    /**
     * Adds an account with no password and stores the given token under the token type, all
     * through AccountManager under Robolectric.
     */
    private Account deviceAccount(String name, String type, String tokenType, String token) {
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account(name, type);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, tokenType, token);
        return account;
    }

    private Dialog loginScreenWithTermsTicked() throws Exception {
        // Both boxes must be ticked before a social button does more than show a toast, as the
        // next test shows.
        Dialog main = initAndOpenLoginScreen();
        ((CheckBox) view(main, "sdk_service_item")).setChecked(true);
        ((CheckBox) view(main, "sdk_protect_item")).setChecked(true);
        return main;
    }

    private void assertLoggedInAs(String passportName) {
        // Exactly two calls: init's answer at 0 and the login answer at 1, whose JSON ends with
        // the userId, the device account's name.
        assertEquals(2, recorder.calls.size());
        assertTrue(recorder.calls.get(1), recorder.calls.get(1).startsWith("loginSuccess {\"result\":1,\"token\":\""));
        assertTrue(recorder.calls.get(1).endsWith("\"userId\":\"" + passportName + "\",\"extParamter\":\"\"}"));
    }

    @Test
    public void googleButtonSignsInWithThePlayGamesAccount() throws Exception {
        deviceAccount("player@example.com", "com.google", GOOGLE_SCOPE, "gtoken");
        click(loginScreenWithTermsTicked(), "sdk_google_login");
        waitForCalls(2);
        assertLoggedInAs("player@example.com");
        // A Google sign-in saves login type 1, the server now holds the account, and the user
        // centre's password-change item is disabled.
        assertEquals(1, SDKUtils.getLoginType(game));
        assertTrue(server.hasAccount("player@example.com"));
        assertFalse(view(openUserCentre(), "sdk_modify_pwd").isEnabled());

        SDKExternalInterface.getInstance().SDKLogout(recorder, game, "");
        // Logout disconnects the Google client that sign-in had connected.
        assertFalse(GoogleLogin.getInstance().mGoogleApiClient.isConnected());
    }

    @Test
    public void googleButtonNeedsTheTermsAndADeviceAccount() throws Exception {
        Dialog main = initAndOpenLoginScreen();
        click(main, "sdk_google_login");
        // With the boxes unticked, the click only shows this toast.
        assertEquals(string("sdk_checked_item"), lastToast());
        ((CheckBox) view(main, "sdk_service_item")).setChecked(true);
        ((CheckBox) view(main, "sdk_protect_item")).setChecked(true);
        click(main, "sdk_google_login");
        // With the boxes ticked but no device account, sign-in fails with this toast, no register
        // request is sent, and the listener hears only init.
        waitForToast(string("sdk_login_fail") + "-1");
        assertEquals(0, server.requests("/passport/register.do"));
        assertEquals(1, recorder.calls.size());
    }

    @Test
    public void savedGoogleLoginSignsInAgainByItselfOrOpensTheLoginScreen() throws Exception {
        Account account = deviceAccount("player@example.com", "com.google", GOOGLE_SCOPE, "gtoken");
        click(loginScreenWithTermsTicked(), "sdk_google_login");
        waitForCalls(2);
        // A fresh process with the saved login type: SDKLogin alone signs in again, without any
        // button click.
        restartGame();
        init();
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        waitForCalls(2);
        assertLoggedInAs("player@example.com");

        // With the device account gone, the saved login fails with the toast, and the SDK opens
        // its login screen instead.
        AccountManager.get(app).removeAccountExplicitly(account);
        restartGame();
        init();
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        waitForToast(string("sdk_login_fail") + "-1");
        assertEquals(4, openStartedScreen(game).getIntent().getIntExtra("ui_type", 0));
    }

    @Test
    public void facebookButtonSignsInAndTheNickNameBecomesTheUserName() throws Exception {
        Account account = deviceAccount("fb1001", "com.facebook.auth.login", "access_token", "ftoken");
        // The nick name is stored as account user data; after sign-in it becomes the SDK's
        // userName, while userId stays the account name.
        AccountManager.get(app).setUserData(account, "nick_name", "Bob");
        click(loginScreenWithTermsTicked(), "sdk_facebook_login");
        waitForCalls(2);
        assertLoggedInAs("fb1001");
        assertEquals("Bob", ExternalPlatformInerface.userName);
        assertEquals(2, SDKUtils.getLoginType(game));

        SDKExternalInterface.getInstance().SDKLogout(recorder, game, "");
        // Logout clears the Facebook access token from the account.
        assertNull(AccountManager.get(app).peekAuthToken(account, "access_token"));
    }

    @Test
    public void facebookCancelShowsTheFailToast() throws Exception {
        click(loginScreenWithTermsTicked(), "sdk_facebook_login");
        // With no Facebook account on the device, the fail toast is already showing right after
        // the click, and nothing is registered.
        assertEquals(string("sdk_login_fail") + "-1", lastToast());
        assertEquals(0, server.requests("/passport/register.do"));
    }

    @Test
    public void unityGameSignsInWithTheSavedFacebookLogin() throws Exception {
        deviceAccount("fb1001", "com.facebook.auth.login", "access_token", "ftoken");
        // Saves login type 2 with the nick name, as a past Facebook sign-in would, before the
        // Unity game inits.
        SDKUtils.saveLoginType(game, 2, "Bob");
        SDKUnityExternalInterface unity = new SDKUnityExternalInterface();
        // Init goes through the Unity interface but, via init(Runnable), still waits for the
        // history answer.
        init(() -> unity.SDKInit("Game", "onInit", ""));
        unity.SDKLogin("Game", "onLogin", "");
        // Two Unity messages: init's at 0 and login's at 1.
        waitFor(() -> unityMessages().size() == 2);
        assertTrue(unityMessages().get(1), unityMessages().get(1).endsWith("\"userId\":\"fb1001\",\"extParamter\":\"\"}"));
    }

    @Test
    public void javaShareAnswersSuccessOrFailWithTheMissionAndIgnoresEmptyInfo() throws Exception {
        File picture = new File(app.getCacheDir(), "shot.png");
        // The shareType 2 entry below points at this file, so it must exist.
        assertTrue(picture.createNewFile());
        String[] shares = {"{\"shareType\":1,\"shareUrl\":\"https://example.com/game\",\"missionid\":\"m1\"}",
                "{\"shareType\":\"1\",\"shareUrl\":\"not a link\",\"missionid\":\"m2\"}",
                "{\"shareType\":2,\"localImagePath\":\"" + picture + "\",\"missionid\":\"m3\"}",
                "{\"localImagePath\":\"/no/such.png\",\"missionid\":\"m4\"}", "", "{not json"};
        for (String share : shares) {
            SDKExternalInterface.getInstance().facebookShare(game, share, recorder);
        }
        // Six inputs give five answers, in order: the URL share succeeds, shareType as a string
        // with a bad link fails, the existing image succeeds, the missing image fails, and the
        // last two inputs together give one fail with an empty mission id.
        assertEquals(Arrays.asList("shareSuccess {\"result\":\"success\",\"missionid\":\"m1\"}",
                "shareFail {\"result\":\"fail\",\"missionid\":\"m2\"}",
                "shareSuccess {\"result\":\"success\",\"missionid\":\"m3\"}",
                "shareFail {\"result\":\"fail\",\"missionid\":\"m4\"}",
                "shareFail {\"result\":\"fail\",\"missionid\":\"\"}"), recorder.calls);
    }

    @Test
    public void unityShareAnswersAtTheObjectAndMethodGiven() throws Exception {
        SDKUnityExternalInterface unity = new SDKUnityExternalInterface();
        // An http link succeeds here too; the Unity answer puts missionid before result, unlike
        // the Java listener's JSON.
        unity.facebookShare("Game", "onShare", "{\"shareType\":1,\"shareUrl\":\"http://example.com\",\"missionid\":\"m1\"}");
        unity.facebookShare("Game", "onShare", "{\"localImagePath\":\"/no/such.png\",\"missionid\":\"m2\"}");
        // The empty info is the third call and no third message appears, so it gets no answer at
        // all.
        unity.facebookShare("Game", "onShare", "");
        assertEquals(Arrays.asList("Game.onShare:{\"missionid\":\"m1\",\"result\":\"success\"}",
                "Game.onShare:{\"missionid\":\"m2\",\"result\":\"fail\"}"), unityMessages());
    }
}
