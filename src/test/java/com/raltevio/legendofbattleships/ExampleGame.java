package com.raltevio.legendofbattleships;

import android.app.Activity;
import android.app.Dialog;

import com.meldatra.cn.implement.SDKExternalInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a game under Robolectric calls SDKInit and then SDKLogin, and prints each callback and the SDK screen.
 * Run it with: mvn -B -q test -Dtest=ExampleGame
 */
public class ExampleGame extends SdkHost {

    @Test
    public void initThenLogin() throws Exception {
        Recorder printer = new Recorder() {
            @Override
            protected void record(String call) {
                super.record(call);
                System.out.println("game listener <- " + call);
            }
        };
        SDKExternalInterface.getInstance().SDKInit(printer, game, "");
        waitFor(() -> printer.calls.size() >= 1);
        SDKExternalInterface.getInstance().SDKLogin(printer, game, "");
        Activity screen = openStartedScreen(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("SDK screen: " + screen.getClass().getSimpleName() + " ui_type "
                + screen.getIntent().getIntExtra("ui_type", 4) + " showing " + dialog.getClass().getSimpleName());
    }
}
