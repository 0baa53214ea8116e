/*
 * Base for every test class here. Before each test it clears the SDK's static state, reuses one
 * server on port 18080 and resets it, binds a fresh billing store to the billing intent, and
 * builds a resumed GameActivity. Tests then drive the SDK through its public interfaces and use
 * the helpers to run the main looper until an answer arrives, to open the screens the SDK started,
 * and to find and click views by tag in its dialogs. They also read toasts, logged Unity messages
 * and the Recorder's call list. restartGame and init reproduce a process restart and a first
 * launch.
 */
package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.meldatra.cn.implement.SDKExternalInterface;
import com.meldatra.cn.listener.SDKInterfaceExitListener;
import com.meldatra.cn.listener.SDKInterfaceInitListener;
import com.meldatra.cn.listener.SDKInterfaceLoginListener;
import com.meldatra.cn.listener.SDKInterfaceLogoutListener;
import com.meldatra.cn.listener.SDKInterfacePayListener;
import com.meldatra.cn.listener.SDKInterfaceShareListener;
import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ui.SDKActivity;
import com.pellevo.sdk.platform.ui.SDKUserCenter;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKUtils;
import com.pellevo.stub.PlatformServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, shared by the example and the tests: the platform server stand-in on this machine, the Play Store
 * billing stand-in bound for the billing intent, and a game Activity that forwards its lifecycle to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHost {
    /**
     * Action the SDK binds with to reach billing; bindPlayStore matches it with the vending
     * package set.
     */
    static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Static, so one server on port 18080 serves every test in the JVM; the first test starts it,
     * and only restartServer replaces it.
     */
    private static PlatformServer platformServer;

    protected PlatformServer server;
    protected Application app;
    protected InAppBillingService store;
    protected ActivityController<GameActivity> gameController;
    protected GameActivity game;
    /**
     * Created per test instance, and JUnit makes a new instance for each test, so every test
     * starts with an empty call list.
     */
    protected final Recorder recorder = new Recorder();

    /** What the game's listeners were told, in order, as "method json". */
    public static class Recorder implements SDKInterfaceInitListener, SDKInterfaceLoginListener,
            SDKInterfaceLogoutListener, SDKInterfacePayListener, SDKInterfaceExitListener, SDKInterfaceShareListener {
        public final List<String> calls = new ArrayList<>();

        /**
         * Every listener method goes through here, so a subclass such as ExampleGame's printer
         * sees each call.
         */
        protected void record(String call) {
            calls.add(call);
        }

        public void initSuccess(String s) { record("initSuccess " + s); }
        public void initFail(String s) { record("initFail " + s); }
        /**
         * switchAccount records its status before the JSON.
         */
        public void switchAccount(int status, String s) { record("switchAccount " + status + " " + s); }
        public void loginSuccess(String s) { record("loginSuccess " + s); }
        public void loginFail(String s) { record("loginFail " + s); }
        public void logoutSuccess(String s) { record("logoutSuccess " + s); }
        public void logoutFail(String s) { record("logoutFail " + s); }
        public void paySuccess(String s) { record("paySuccess " + s); }
        public void payFail(String s) { record("payFail " + s); }
        public void exitSuccess(String s) { record("exitSuccess " + s); }
        public void exitFail(String s) { record("exitFail " + s); }
        public void shareSuccess(String s) { record("shareSuccess " + s); }
        public void shareFail(String s) { record("shareFail " + s); }
    }

    @Before
    public void startHost() throws Exception {
        // Runs first, so nothing a previous test left in SDK statics, such as an open database or
        // a listener, carries over.
        resetSdkSingletons();
        if (platformServer == null) {
            platformServer = PlatformServer.start(18080);
        }
        server = platformServer;
        server.reset();
        app = RuntimeEnvironment.getApplication();
        store = bindPlayStore(app);
        // setup runs create, start and resume, so the SDK has already been given onResume when the
        // test begins.
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
    }

    /** Registers the Play Store billing stand-in as the service that answers the billing intent. */
    static InAppBillingService bindPlayStore(Application app) throws Exception {
        InAppBillingService store = new InAppBillingService(app);
        ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // All three registrations are needed: the package manager must know the service and
        // resolve the bind intent to it, and binding with that exact intent and package must hand
        // back the store object.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(BILLING_BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"), cn, store);
        return store;
    }

    /** The SDK keeps its state in singletons; a new game starts without them, as a new process would. */
    static void resetSdkSingletons() throws Exception {
        Class<?>[] singletons = {
                com.pellevo.sdk.db.SDKDBManager.class, com.pellevo.sdk.platform.ExternalPlatformInerface.class,
                com.pellevo.sdk.platform.ui.SDKLoginMain.class, com.pellevo.sdk.platform.ui.SDKPlaformLogin.class,
                com.pellevo.sdk.platform.ui.SDKPlaformRegister.class, com.pellevo.sdk.platform.ui.SDKPlaformModifyPwd.class,
                com.pellevo.sdk.platform.ui.SDKUserCenter.class, com.pellevo.sdk.platform.ui.ServiceDialog.class,
                com.pellevo.sdk.platform.ui.SDKFloatingWindow.class, com.pellevo.sdk.platform.ui.SDKGoogleLogin.class,
                com.pellevo.sdk.platform.ui.SDKFacebookLogin.class, com.pellevo.pay.implement.GooglePay.class,
                com.pellevo.pay.implement.ProgressBarDialog.class, com.pellevo.sdk.utils.SDKProgressDialog.class,
                cn.pellevo.sdk.gp.GoogleLogin.class, com.facebook.FacebookExternalInterface.class};
        // Closes the database through the manager that still holds it, before the loop clears that
        // manager's static fields.
        com.pellevo.sdk.db.SDKDBManager.getInstance().closeDBUtils();
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static non-final fields are cleared: int ones become 0 and all others null.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
    }

    /** Runs the main looper (where xUtils and the billing helper answer) until done, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; the condition is checked before each idle, so one that is already
        // true returns after a single final idle.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idle runs the work posted to the main looper; the short sleep lets other threads,
            // such as network answers, make progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs anything the final step posted, so follow-up UI work is done when
        // waitFor returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitForCalls(int count) throws InterruptedException {
        waitFor(() -> recorder.calls.size() >= count);
    }

    /** Starts the SDK screen (SDKActivity) that the given activity asked for, as Android would. */
    static Activity openStartedScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents without a component are skipped until one names an activity class.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // the permission request
        }
        assertTrue("no screen was started", intent != null);
        try {
            // The class named in the intent is built with that same intent and taken through
            // setup, as the system would launch it.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Dialog dialog, String tag) {
        // Views are found by tag under the dialog's decor view; an unknown tag gives null, which
        // the callers then fail on.
        return (T) dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    static void click(Dialog dialog, String tag) {
        // performClick returns true only when a click listener was set, and the following idle
        // runs the work that listener posted.
        assertTrue(tag, view(dialog, tag).performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, String tag, String text) {
        ((EditText) view(dialog, tag)).setText(text);
    }

    static Dialog showing() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest dialog of that kind that was shown. */
    static Dialog shown(Class<? extends Dialog> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards, so the most recent match wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " was shown");
    }

    static String text(Dialog dialog, String tag) {
        return ((TextView) view(dialog, tag)).getText().toString();
    }

    /** The game closes and starts again: a new process keeps only the saved preferences and database. */
    void restartGame() throws Exception {
        // Going through pause, stop and destroy lets GameActivity forward each step to the SDK, as
        // a closing game would.
        gameController.pause().stop().destroy();
        // Only statics are cleared; preferences and database files on disk stay for the new game.
        resetSdkSingletons();
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
        // Recorded calls are dropped too, so indexes start again at the new game's first answer.
        recorder.calls.clear();
    }

    void restartServer() throws Exception {
        // Updates both the static and this test's field, so later tests in the JVM use the new
        // server.
        platformServer = server = PlatformServer.start(18080);
    }

    /**
     * Runs the game's SDKInit. With no account stored, init also fetches this device's accounts from the server: waits
     * for that answer, so that an account the test registers next does not join it.
     */
    void init(Runnable sdkInit) throws Exception {
        // The database must exist before findAllUsers can say whether an account is stored.
        SDKDBManager.getInstance().creatDB(game);
        boolean fetchesHistory = SDKDBManager.getInstance().findAllUsers().isEmpty();
        // Answers already logged are counted before the call, so only an answer to this init ends
        // the wait.
        long answered = historyAnswers();
        sdkInit.run();
        // With a stored account the wait ends at once, after one looper idle.
        waitFor(() -> !fetchesHistory || historyAnswers() > answered);
    }

    void init() throws Exception {
        init(() -> SDKExternalInterface.getInstance().SDKInit(recorder, game, ""));
    }

    private static long historyAnswers() {
        // Each history answer logs one line starting getHistoryAccount: under the platform tag, so
        // the count grows by one per answer.
        return ShadowLog.getLogsForTag("sdk_platform").stream().filter(log -> log.msg.startsWith("getHistoryAccount:")).count();
    }

    /** SDKInit and SDKLogin as a game calls them; returns the login screen's dialog (SDKLoginMain). */
    Dialog initAndOpenLoginScreen() throws Exception {
        init();
        SDKExternalInterface.getInstance().SDKLogin(recorder, game, "");
        openStartedScreen(game);
        return showing();
    }

    /** An account registered from this device through the SDK's own request. */
    void registerOnServer(String name, String password) throws Exception {
        final boolean[] answered = {false};
        HttpRequest.sdkRegister(game, new BaseListener() {
            // Either answer ends the wait; the assertion that follows decides whether the account
            // exists.
            public void onSuccess(int code, String data) { answered[0] = true; }
            public void onFail(int code, String info) { answered[0] = true; }
        }, name, password);
        waitFor(() -> answered[0]);
        assertTrue(server.hasAccount(name));
    }

    /** An account of this device whose password is remembered, as after an account login: the next SDKLogin uses it. */
    void rememberAccount(String name, String password) throws Exception {
        registerOnServer(name, password);
        User user = new User();
        user.setUserName(name);
        user.setPassword(password);
        SDKDBManager.getInstance().saveUser(user);
        SDKUtils.saveLoginType(game, 3);
    }

    /** The user centre, as the floating toolbar opens it. */
    Dialog openUserCentre() {
        // Builds the SDK activity directly with the user centre's ui_type, then returns the newest
        // SDKUserCenter dialog it showed.
        Robolectric.buildActivity(SDKActivity.class, new Intent(game, SDKActivity.class).putExtra("ui_type", 5)).setup();
        return shown(SDKUserCenter.class);
    }

    static String string(String name) {
        // Looks the resource up by name in this app's package; an unknown name gives id 0, and
        // getString then throws.
        return RuntimeEnvironment.getApplication().getString(
                RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string", "com.raltevio.legendofbattleships"));
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String expected) throws InterruptedException {
        waitFor(() -> expected.equals(lastToast()));
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Messages sent to Unity show up as log lines under this tag, in the Object.method:json
        // form the tests compare.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
