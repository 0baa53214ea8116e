/*
 * Drives in-app purchases end to end: the game calls SDKPay, the SDK orders on the server and
 * opens the Play Store buy screen, and the test answers that screen with the store's result. Each
 * test then checks what the listener heard, whether the product was consumed and whether the
 * server charged the order. Every test starts with initBilling, so billing setup and its scan of
 * owned purchases have finished and their callbacks are cleared. The store and server objects come
 * from SdkHost and keep purchases and orders across calls within a test, which the
 * pending-purchase tests rely on.
 */
package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.meldatra.cn.implement.SDKUnityExternalInterface;
import com.pellevo.pay.implement.GoogleServerPayListener;
import com.pellevo.pay.implement.SDKHttpRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** SDKPay through GooglePay, the billing helper, the Play Store stand-in and the platform server stand-in. */
public class BillingTest extends SdkHost {
    /**
     * Exactly what Recorder stores for the pay listener's two answers: the method name, a space,
     * then the JSON.
     */
    static final String PAID = "paySuccess {\"result\":1,\"message\":\"success\"}";
    static final String FAILED = "payFail {\"result\":-1,\"message\":\"fail\"}";
    /**
     * Path of the server's charge request; tests count requests to it to see whether a purchase
     * reached the server.
     */
    static final String CHARGE = "/eChargingSystem/chargeByGoogle.do";

    /** SDKInit, then until billing has set up and looked at the purchases already owned. */
    private void initBilling() throws Exception {
        init();
        // The billing helper logs this product count once it has queried owned purchases, so that
        // scan's callbacks cannot land in the test's record; clearing then drops init's answer,
        // and index 0 becomes the first pay answer.
        waitFor(() -> ShadowLog.getLogsForTag("pellevo_sdk").stream().anyMatch(log -> log.msg.startsWith("product size:")));
        recorder.calls.clear();
    }

    private void pay() {
        // Every test pays for product gems100 at 4.99, and ownership checks look at that same
        // product id.
        SDKExternalInterface.getInstance().SDKPay(recorder, game, "s1", "10001", "captain1", "gems100", "custom", "4.99",
                "100 gems", "Gems", "");
    }

    /** Waits for the Play Store's buy screen and hands its answer back to the game, as Android does. */
    private Intent answerBuyScreen(boolean breakSignature) throws Exception {
        // SDKPay first orders on the server, so the buy screen is started only after that answer;
        // the looper is run until it appears.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult buy = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.android.vending.billing.PURCHASE", buy.intent.getAction());
        // Without grantNextPurchase this is an unpaid answer, as the Unity fail test shows.
        Intent data = store.purchaseResult();
        if (breakSignature) {
            // Replacing the first four characters keeps the signature's length but makes it fail
            // verification against the purchase data.
            data.putExtra("INAPP_DATA_SIGNATURE", "AAAA" + data.getStringExtra("INAPP_DATA_SIGNATURE").substring(4));
        }
        // receiveResult delivers the answer to GameActivity.onActivityResult, which forwards it to
        // the SDK, as a real buy screen's return would.
        shadowOf(game).receiveResult(buy.intent, store.purchaseResultCode(), data);
        return buy.intent;
    }

    /** An order made through the SDK's own request, as SDKPay makes it. */
    private String orderOnServer() throws Exception {
        // A one-element array lets the anonymous listener write the answer: null means not
        // answered yet, and an empty string marks a failure.
        final String[] orderId = {null};
        SDKHttpRequest.sdkPrePay(game, "captain1", "10001", "s1", "gems100", "custom", "4.99", "4.99",
                new GoogleServerPayListener() {
                    public void onSuccess(int code, String content) { orderId[0] = content; }
                    public void onFail(int code, String msg) { orderId[0] = ""; }
                });
        waitFor(() -> orderId[0] != null);
        return orderId[0];
    }

    @Test
    public void grantedPurchaseIsChargedConsumedAndReported() throws Exception {
        initBilling();
        pay();
        store.grantNextPurchase();
        Intent buy = answerBuyScreen(false);
        waitForCalls(1);
        assertEquals(PAID, recorder.calls.get(0));
        // No longer owned means the SDK consumed the purchase after charging it.
        assertFalse(store.isOwned("gems100"));
        // The order id travels to the store as the buy intent's payload extra, so it names the
        // order the server should have charged.
        assertTrue(server.isCharged(buy.getStringExtra("payload")));
        // A purchase event is also logged under the analytics library's tag.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(log -> log.msg.startsWith("af_purchase")));
    }

    @Test
    public void unpaidAnswerFailsTheUnityGamesPayment() throws Exception {
        initBilling();
        new SDKUnityExternalInterface().SDKPay("Game", "onPay", "s1", "10001", "captain1", "gems100", "custom", "4.99",
                "100 gems", "Gems", "");
        // No grantNextPurchase here, so the store answers with an unpaid result.
        answerBuyScreen(false);
        waitFor(() -> unityMessages().size() == 1);
        // The answer reaches the Unity side as Object.method:json, and no charge request is sent.
        assertEquals("Game.onPay:{\"result\":-1,\"message\":\"fail\"}", unityMessages().get(0));
        assertEquals(0, server.requests(CHARGE));
    }

    @Test
    public void unityGameThatForwardsThePurchaseResultGetsPaySuccess() throws Exception {
        initBilling();
        SDKUnityExternalInterface unity = new SDKUnityExternalInterface();
        unity.SDKPay("Game", "onPay", "s1", "10001", "captain1", "gems100", "custom", "4.99", "100 gems", "Gems", "");
        store.grantNextPurchase();
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // The result is handed straight to the Unity interface instead of through GameActivity;
        // the request code must be the one the buy intent was started with.
        unity.onActivityResult(shadowOf(game).getNextStartedActivityForResult().requestCode, store.purchaseResultCode(),
                store.purchaseResult());
        waitFor(() -> unityMessages().size() == 1);
        assertEquals("Game.onPay:{\"result\":1,\"message\":\"success\"}", unityMessages().get(0));
        assertFalse(store.isOwned("gems100"));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsNotAccepted() throws Exception {
        initBilling();
        pay();
        store.grantNextPurchase();
        answerBuyScreen(true);
        waitForCalls(1);
        // The broken signature fails the payment before any charge request, and the purchase stays
        // owned rather than consumed.
        assertEquals(FAILED, recorder.calls.get(0));
        assertEquals(0, server.requests(CHARGE));
        assertTrue(store.isOwned("gems100"));
    }

    @Test
    public void failedOrderRequestFailsThePayment() throws Exception {
        initBilling();
        // With the server stopped the order request fails; the finally block starts a new server
        // on the same port, because later tests share the static server.
        server.stop();
        try {
            pay();
            waitForCalls(1);
        } finally {
            restartServer();
        }
        assertEquals(FAILED, recorder.calls.get(0));
        // The failure comes before the buy screen, so none was started.
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }

    @Test
    public void pendingPurchaseFoundAtInitIsVerifiedAndConsumedWithoutDialogs() throws Exception {
        initBilling();
        // The order must exist on the server before an owned purchase can refer to it.
        String orderId = orderOnServer();
        // An owned purchase carrying that order id, as if the app stopped after paying but before
        // consuming.
        store.addOwnedPurchase("gems100", orderId, true);
        // Clearing the singletons and running init again makes the SDK scan owned purchases as it
        // does at a fresh start.
        resetSdkSingletons();
        init();
        // Init alone, with no SDKPay, must charge the order and consume the purchase, and it shows
        // no dialog while doing so.
        waitFor(() -> !store.isOwned("gems100"));
        assertTrue(server.isCharged(orderId));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pendingRepeatOfAChargedOrderIsConsumedOnPay() throws Exception {
        initBilling();
        String orderId = orderOnServer();
        store.addOwnedPurchase("gems100", orderId, true);
        // With the purchase already owned, pay charges and consumes it, and the recorder gets one
        // answer.
        pay();
        waitForCalls(1);
        assertFalse(store.isOwned("gems100"));
        // The same order is owned again; the second pay still consumes it, the server sees a
        // second charge request, and the dialog then shown ends its message with that code.
        store.addOwnedPurchase("gems100", orderId, true);
        pay();
        waitForCalls(2);
        assertFalse(store.isOwned("gems100"));
        assertEquals(2, server.requests(CHARGE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("-303"));
    }
}
