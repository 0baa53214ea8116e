package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.pellevo.sdk.platform.ui.SDKActivity;
import com.pellevo.sdk.platform.ui.SDKLoginMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends SdkHost {

    @Test
    public void initReportsSuccessWhenAppIdIsSet() throws Exception {
        SDKExternalInterface.getInstance().SDKInit(recorder, game, "");
        waitForCalls(1);
        assertEquals("initSuccess {\"result\":1,\"message\":\"success\"}", recorder.calls.get(0));
    }

    @Test
    public void loginWithoutSavedTypeShowsTheLoginScreen() throws Exception {
        SDKExternalInterface.getInstance().SDKInit(recorder, game, "");
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        assertTrue(openStartedScreen(game) instanceof SDKActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SDKLoginMain);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
