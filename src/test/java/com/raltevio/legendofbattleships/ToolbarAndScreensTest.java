/*
 * Drives the floating toolbar with synthetic touches and clicks after an automatic sign-in. Its
 * state is read from window attachment, child visibility, the icon drawable's level and the window
 * position. SDKFloatingWindow.getInstance(game) is compared by identity to see when the toolbar is
 * dropped and rebuilt. Screens and browser pages show up as intents the game activity started.
 */
package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.meldatra.cn.implement.SDKUnityExternalInterface;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.platform.ui.SDKFloatingWindow;
import com.pellevo.sdk.platform.ui.ServiceDialog;

import org.junit.Test;

import pelbedor.UnityCallBackController;

/** The floating toolbar, the login screen's terms panels, customer service, checkApp and the Unity callback. */
public class ToolbarAndScreensTest extends SdkHost {

    /** A remembered account signs in by itself, and the toolbar appears. */
    private SDKFloatingWindow loginWithToolbar() throws Exception {
        init();
        rememberAccount("captain1", "secret1");
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        // Waits for two recorded callbacks, init's and the automatic sign-in's, so sign-in has
        // finished before the toolbar is fetched.
        waitForCalls(2);
        return SDKFloatingWindow.getInstance(game);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        // Down then up at one point with no move between counts as a tap; the drag test adds a
        // move.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static int level(View icon) {
        // The icon's state as these tests read it: 1 closed, 2 open from the left edge, 3 for the
        // icon at the right edge.
        return ((ImageButton) icon).getDrawable().getLevel();
    }

    @Test
    public void toolbarFollowsTheGamesLifecycle() throws Exception {
        SDKFloatingWindow floating = loginWithToolbar();
        assertTrue(floating.isAttachedToWindow());
        // Pausing detaches the toolbar at once, while reattaching on resume waits until the looper
        // is idled. After logout, a resume no longer brings it back.
        gameController.pause();
        assertFalse(floating.isAttachedToWindow());
        gameController.resume();
        idle();
        assertTrue(floating.isAttachedToWindow());
        SDKExternalInterface.getInstance().SDKLogout(recorder, game, "");
        assertFalse(floating.isAttachedToWindow());
        gameController.resume();
        idle();
        assertFalse(floating.isAttachedToWindow());

        restartGame();
        floating = loginWithToolbar();
        // Destroying the game detaches the toolbar and drops the shared instance, so getInstance
        // builds another.
        gameController.pause().stop().destroy();
        assertFalse(floating.isAttachedToWindow());
        assertNotSame(floating, SDKFloatingWindow.getInstance(game));
    }

    @Test
    public void tapOpensAndClosesTheBarBesideTheIconAndHideRemovesIt() throws Exception {
        SDKFloatingWindow floating = loginWithToolbar();
        View icon = floating.getChildAt(0);
        // x = 5 lies at the left edge, so the icon goes to level 2 and the bar opens. The pay
        // button only turns visible later, hence waitFor.
        tap(icon, 5, 200);
        assertEquals(2, level(icon));
        View pay = floating.findViewWithTag("sdk_floating_pay_btn");
        waitFor(() -> pay.getVisibility() == View.VISIBLE);
        // A second tap at the same spot closes the bar: level 1, and child 1 is gone.
        tap(icon, 5, 200);
        assertEquals(1, level(icon));
        assertEquals(View.GONE, floating.getChildAt(1).getVisibility());

        int width = app.getResources().getDisplayMetrics().widthPixels;
        // A tap at width - 5 leaves the icon as the last child, at level 3.
        tap(icon, width - 5, 200);
        View rightIcon = floating.getChildAt(floating.getChildCount() - 1);
        assertEquals(3, level(rightIcon));

        floating.findViewWithTag("sdk_floating_hide_btn").performClick();
        assertFalse(floating.isAttachedToWindow());
        assertNotSame(floating, SDKFloatingWindow.getInstance(game));
    }

    @Test
    public void dragSnapsTheToolbarToTheNearerEdge() throws Exception {
        SDKFloatingWindow floating = loginWithToolbar();
        View icon = floating.getChildAt(0);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Dragging from x = 5 to width - 20 releases nearer the right edge. Once idled, x snaps to
        // width while y stays at 300, where the finger let go.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 100);
        touch(icon, MotionEvent.ACTION_MOVE, width - 20, 300);
        touch(icon, MotionEvent.ACTION_UP, width - 20, 300);
        idle();
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) floating.getRootView().getLayoutParams();
        assertEquals(width, position.x);
        assertEquals(300, position.y);

        touch(icon, MotionEvent.ACTION_DOWN, width - 20, 300);
        // Dragged back to x = 20, nearer the left edge, x snaps to 0 and y follows to 150.
        touch(icon, MotionEvent.ACTION_MOVE, 20, 150);
        touch(icon, MotionEvent.ACTION_UP, 20, 150);
        position = (WindowManager.LayoutParams) floating.getRootView().getLayoutParams();
        assertEquals(0, position.x);
        assertEquals(150, position.y);
    }

    @Test
    public void toolbarButtonsOpenUserCentreServiceAndWebPay() throws Exception {
        SDKFloatingWindow floating = loginWithToolbar();
        shadowOf(game).clearNextStartedActivities();
        tap(floating.getChildAt(0), 5, 200);
        floating.findViewWithTag("sdk_floating_usercenter_btn").performClick();
        assertEquals(5, shadowOf(game).getNextStartedActivity().getIntExtra("ui_type", 0));
        floating.findViewWithTag("sdk_floating_service_btn").performClick();
        // The service button starts a screen; once that is opened, its ServiceDialog shows the
        // contact address.
        openStartedScreen(game);
        Dialog service = shown(ServiceDialog.class);
        assertEquals("service@legendofbattleships.example", text(service, "sdk_service_email"));

        floating.findViewWithTag("sdk_floating_pay_btn").performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Web pay opens the browser with the signed-in name, captain1, as both username and
        // pass_name.
        assertEquals("http://127.0.0.1:18080/webPay?username=captain1&pass_name=captain1", browser.getDataString());
        // With the static user name cleared, the same button gives the please login toast.
        ExternalPlatformInerface.userName = null;
        floating.findViewWithTag("sdk_floating_pay_btn").performClick();
        assertEquals("please login", lastToast());
    }

    @Test
    public void termsPanelsLoadTheirPagesAndCloseBeforeTheScreen() throws Exception {
        Dialog main = initAndOpenLoginScreen();
        View panel = view(main, "sdk_item_webview");
        WebView page = view(main, "item_show_webview");
        // The service link shows the panel over the login screen and loads the service page in its
        // WebView.
        click(main, "sdk_service_check");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("http://127.0.0.1:18080/terms/service.html", shadowOf(page).getLastLoadedUrl());
        // With a panel open, close hides only the panel and the login screen stays up; back does
        // the same and returns true.
        click(main, "sdk_close_btn");
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(main.isShowing());

        click(main, "sdk_protect_check");
        assertEquals("http://127.0.0.1:18080/terms/privacy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(main.isShowing());

        // With no panel open, close dismisses the login screen and records loginFail, result -1
        // with empty fields, as the second call after init's.
        click(main, "sdk_close_btn");
        assertFalse(main.isShowing());
        assertEquals("loginFail {\"result\":-1,\"token\":\"\",\"userId\":\"\",\"extParamter\":\"\"}", recorder.calls.get(1));
    }

    @Test
    public void checkAppTellsInstalledPackagesFromUnknownOnes() {
        SDKExternalInterface java = SDKExternalInterface.getInstance();
        SDKUnityExternalInterface unity = new SDKUnityExternalInterface();
        // Only the game's own package counts as installed; an unknown name and the empty string
        // both give false from either interface.
        for (String name : new String[] {game.getPackageName(), "com.example.unknown", ""}) {
            boolean installed = name.equals(game.getPackageName());
            assertEquals(installed, java.checkApp(game, name));
            assertEquals(installed, unity.checkApp(game, name));
        }
    }

    @Test
    public void unityCallbackSendsTheTypeToTheLanguageObject() {
        UnityCallBackController.callback("en");
        // The argument comes back as the type field of the JSON sent to XinMTCallbackController's
        // getlocallanguageback.
        assertEquals("XinMTCallbackController.getlocallanguageback:{\"type\":\"en\"}", unityMessages().get(0));
    }
}
