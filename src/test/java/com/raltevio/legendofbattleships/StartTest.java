/*
 * Checks what the SDK hands back at start-up through the game activity, controller and recorder
 * from SdkHost: recorded callback strings, the screen and dialog it opens, permission requests,
 * log lines, toasts and the database. Whether init succeeds depends on the App_Id meta-data, and
 * the login tests call init before anything else.
 */
package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.meldatra.cn.implement.SDKUnityExternalInterface;
import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.platform.ui.SDKActivity;
import com.pellevo.sdk.platform.ui.SDKLoginMain;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends SdkHost {

    @Test
    public void initReportsSuccessWhenAppIdIsSet() throws Exception {
        init();
        waitForCalls(1);
        // Each recorded call is the callback name, a space and its JSON; success carries result 1,
        // failure -1.
        assertEquals("initSuccess {\"result\":1,\"message\":\"success\"}", recorder.calls.get(0));
    }

    @Test
    public void initFailsWhenAppIdIsEmpty() throws Exception {
        // Blanking App_Id in the installed package's meta-data before init turns init's answer
        // into initFail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("App_Id", "");
        init();
        // This is asserted without waitForCalls and against the whole list, so the failure must
        // already be recorded when init returns, and nothing else.
        assertEquals(Arrays.asList("initFail {\"result\":-1,\"message\":\"fail\"}"), recorder.calls);
    }

    @Test
    public void loginWithoutSavedTypeShowsTheLoginScreenAndAsksForPermissions() throws Exception {
        init();
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        assertTrue(openStartedScreen(game) instanceof SDKActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SDKLoginMain);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS),
                Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void roleInfoIsLoggedFromJavaAndUnity() {
        SDKExternalInterface.getInstance().SDKEnterGameInfo(game, "{\"role\":\"a\"}");
        SDKExternalInterface.getInstance().SDKCreateRoleInfo(game, "{\"role\":\"b\"}");
        new SDKUnityExternalInterface().SDKEnterGameInfo("{\"role\":\"c\"}");
        new SDKUnityExternalInterface().SDKCreateRoleInfo("{\"role\":\"d\"}");
        // The filter keeps only the role and game lines from the sdk_platform tag, in call order.
        // The Unity calls take no activity yet log the same way.
        assertEquals(Arrays.asList("SDKEnterGameInfo:{\"role\":\"a\"}", "SDKCreateRoleInfo:{\"role\":\"b\"}",
                "SDKEnterGameInfo:{\"role\":\"c\"}", "SDKCreateRoleInfo:{\"role\":\"d\"}"),
                ShadowLog.getLogsForTag("sdk_platform").stream().map(log -> log.msg)
                        .filter(msg -> msg.contains("RoleInfo:") || msg.contains("GameInfo:")).toList());
    }

    @Test
    public void activityResultsReachGoogleSignInAndDestroyClosesTheDatabase() throws Exception {
        Dialog main = initAndOpenLoginScreen();
        ((CheckBox) view(main, "sdk_service_item")).setChecked(true);
        ((CheckBox) view(main, "sdk_protect_item")).setChecked(true);
        click(main, "sdk_google_login");
        waitForToast(string("sdk_login_fail") + "-1");
        // Reset so that the toast checked after the activity result can only come from that
        // result.
        ShadowToast.reset();
        // Request code 1 with RESULT_CANCELED and no data reaches the Google sign-in and gives the
        // same failure toast.
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(string("sdk_login_fail") + "-1", lastToast());

        // The database is read from the singleton's db field by reflection, so the test can hold
        // it across the game's destroy.
        Field db = SDKDBManager.class.getDeclaredField("db");
        db.setAccessible(true);
        SQLiteDatabase database = (SQLiteDatabase) db.get(SDKDBManager.getInstance());
        assertTrue(database.isOpen());
        // Driving the game through pause, stop and destroy must close the database the SDK opened.
        gameController.pause().stop().destroy();
        assertFalse(database.isOpen());
    }
}
