/*
 * Callers must run startSetup and wait for a successful result before anything else, because the
 * query, purchase and consume calls all go through mService, which only onServiceConnected sets.
 * Query and consume each start a new thread, copy mService first, and post their result through
 * mMainHandler, so listeners run on the main thread and are skipped once dispose has set
 * mDisposed. A purchase goes from launchPurchaseFlow, which stores mRequestCode and
 * mPurchaseListener, to handleActivityResult, which matches the code, clears the listener and
 * verifies the signed JSON before building a Purchase. consumeAsync then spends that purchase's
 * token.
 */
package com.pellevo.sdk.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app Billing v3 helper for one-time ("inapp") items. It binds the Play Store billing service,
 * queries and consumes purchases on a worker thread and answers those listeners on the main
 * thread. A purchase is kept only when its signature verifies (SHA1withRSA) against the Base64
 * X.509 public key given to the constructor. Codes below zero come from the helper itself.
 */
public class IabHelper {
	/**
	 * Helper-side codes are all negative, so IabResult can tell them apart from the service's own
	 * codes.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * API_VERSION goes into every service call. BILLING_UNAVAILABLE gives setup failures found on
	 * the device the same code 3 the service would return.
	 */
	private static final int API_VERSION = 3;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Carries worker-thread results to the main looper, where mQueryInProgress is cleared and
	 * mDisposed is read.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	/**
	 * Set on the calling thread and cleared on the main thread just before the listener runs, so a
	 * listener may start the next query.
	 */
	private boolean mQueryInProgress = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Holds the single purchase flow in progress. A later launchPurchaseFlow replaces the
	 * listener, so the earlier listener is never answered.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is used so that the helper and its service binding do not hold
		// on to the caller's Activity.
		mContext = ctx.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the Play Store billing service; the listener hears whether in-app billing v3 works. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Binds only when some service in the Play Store package answers this action. When none
		// does, the listener hears code 3 synchronously, before startSetup returns.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is ignored, and the listener is not
				// called.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// Only 0 means in-app items are supported; any other value, including -1001
					// for a RemoteException, reaches the listener as a failure.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("isBillingSupported: " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == 0 ? "Setup successful." : "Billing v3 not supported for in-app items."));
			}

			public void onServiceDisconnected(ComponentName name) {
				// Later query and consume calls then hold a null service; the resulting exception
				// falls into their catch-all and comes back as -1001.
				mService = null;
			}
		};
		// On a failed bind the connection is dropped, so dispose will not try to unbind it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Could not bind the billing service."));
		}
	}

	/** Lists owned in-app purchases whose signatures verify. One query at a time. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		// A second call made before the first result is posted throws instead of being queued.
		if (mQueryInProgress) {
			throw new IabAsyncInProgressException("Can't query inventory: another query is in progress.");
		}
		mQueryInProgress = true;
		// Copied before the thread starts, so a dispose during the query cannot null the reference
		// the worker is using.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(service, inv);
				} catch (JSONException e) {
					// JSON errors from building a Purchase map to -1002. Any other exception,
					// including RemoteException and a null service, maps to -1001.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data: " + e);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service call failed: " + e);
				}
				final IabResult r = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						// Cleared even after dispose so the flag never stays stuck; only the
						// listener call is skipped.
						mQueryInProgress = false;
						if (!mDisposed) {
							listener.onQueryInventoryFinished(r, inv);
						}
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inv)
			throws RemoteException, JSONException {
		// The token is null for the first page, and each page's continuation token asks for the
		// next one. For example: null, then a token T, then an empty answer gives two calls and
		// stops.
		String token = null;
		do {
			Bundle b = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
			// A missing RESPONSE_CODE reads as 0. A non-zero code stops paging, but purchases
			// added from earlier pages stay in inv, which the listener still receives.
			int response = b.getInt("RESPONSE_CODE", 0);
			if (response != 0) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// All three lists must be present. The item list is only checked for presence, because
			// each SKU is read from the purchase JSON instead.
			if (b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") == null || data == null || sigs == null) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "getPurchases() answer lacks the purchase lists.");
			}
			// data and sigs are read at the same index, so they are treated as parallel lists. An
			// entry that fails verification is skipped, not reported as an error.
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), sigs.get(i))) {
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), sigs.get(i)));
				} else {
					logDebug("Purchase signature does not verify, skipped: " + data.get(i));
				}
			}
			token = b.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(token));
		return new IabResult(0, "Inventory refresh successful.");
	}

	/**
	 * Starts the Play Store buy screen for sku; its result must come back through
	 * handleActivityResult with the same requestCode. extraData becomes the developer payload.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		try {
			// extraData travels as the developer payload, which Purchase later reads back out of
			// the signed JSON.
			Bundle b = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = b.getInt("RESPONSE_CODE", 0);
			if (response == 0) {
				// The request code and listener are stored before the buy screen opens, so
				// handleActivityResult can match the answer that comes back.
				PendingIntent pi = b.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase.");
		}
		// Any failure before the screen opens answers the listener at once with a null purchase,
		// and it also clears any earlier stored listener.
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(result, null);
	}

	/** Returns false when requestCode is not that of the purchase in progress. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes, and for results that arrive after dispose or
		// after the flow has already finished; the caller's Activity then handles them itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeat delivery returns false and the listener
		// may start a new purchase.
		mPurchaseListener = null;
		Purchase purchase = null;
		IabResult result;
		// Cancellation is checked first. Any result code other than RESULT_OK, or missing data,
		// becomes -1006; a RESULT_OK carrying a non-zero RESPONSE_CODE passes the service code
		// through.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else {
			int response = data.getIntExtra("RESPONSE_CODE", 0);
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != 0) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (!verify(json, sig)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
			} else {
				try {
					purchase = new Purchase(ITEM_TYPE_INAPP, json, sig);
					result = new IabResult(0, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes purchase by its token so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Follows the same thread-and-post pattern as the query, but has no in-progress guard, so
		// several consumes may run at once.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// Purchase reads the token with optString, so JSON without purchaseToken gives
					// an empty token; that is reported as -1007 without calling the service.
					if (TextUtils.isEmpty(purchase.getToken())) {
						result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
					} else {
						int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						result = new IabResult(response, (response == 0 ? "Consumed " : "Error consuming ") + purchase.getSku());
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service call failed: " + e);
				}
				final IabResult r = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						if (!mDisposed) {
							listener.onConsumeFinished(purchase, r);
						}
					}
				});
			}
		}).start();
	}

	/** Unbinds the service; answers still pending are dropped. */
	public void dispose() {
		// Set first, so callbacks already posted and a late connection see it and do nothing.
		mDisposed = true;
		if (mServiceConn != null) {
			// mServiceConn is non-null only after a successful bind, so this unbinds only a real
			// binding.
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	private boolean verify(String data, String signature) {
		try {
			// The key is decoded and parsed on every call. Any failure, such as a bad key, bad
			// Base64 or a null argument, returns false instead of throwing.
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// The signature covers the exact UTF-8 bytes of the JSON string as received, so that
			// string must reach this method unaltered.
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
