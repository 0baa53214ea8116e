// Stand-in for the Play Store's In-app Billing v3 service: owned purchases kept in memory, purchase data
// signed with the store's own RSA key (its public half is the SDK's google key).
//
// Tests: new InAppBillingService(context) is the binder handed to Robolectric for the bind intent.
// The buy screen is not run; after launchPurchaseFlow, purchaseResultCode() and purchaseResult() give
// what it hands back for the pending buy (asked in either order, same answer until the next buy):
// Activity.RESULT_CANCELED (RESPONSE_CODE 1) unless grantNextPurchase() was called before, then
// Activity.RESULT_OK with RESPONSE_CODE 0, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, the sku now owned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
	private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKn06QrXHvphS1isCFWO/+bmHqP0LqzDeurz3UNs8tjfJbwSpt3Ge+L6bv2aE1w1GqGAkeFIjqaBIdri4kjeazjC7EdL0/2XLV/AkGUwybbek1aKW8/T37YXh2iqnRSsbKHkCW7ie3J+xjtcvvJBnvnU4VnI53KN8ZLsBJD0rH0XAgMBAAECgYARvEwBZJeH+1U4iKNKAmUz/DmgVF/2iWOvVwl0+s6Q0SCH8s5VAFx3QDkK3+Q7UBNaXSdcAg1Y1Mrqo5iHkCZSF4BAWw5jZ7Fb95Eqsb/CRumLwX8hqMCn1yLje6CRz0XwLqQoOFqDOeVIGBAiC9uNI04ZmYo9sYoXmYsHOn3/EQJBANZmDWUk2e8rvqqOi1bD4pe1+tcM4LAiW5vWvEXJZH7hBtz9q1SM7UND45RV15HWgVU2/GzCciEl1roUS8M/cN8CQQDK70RLuUQlAHtIMvPVNubuMasXx/J5tcUZLaMNy2/M1FtogdSt6LJcUX55m18wMPHSiCeyBTZ8TQV2wNCIyOLJAkAGVV1v73bAqfon764OEhtPgAC4+Zhpm5o5ME6/gQOG+/7H6HZ3OPKJWigO6bpEhKGtcsJiNBxK/mMpfBAA5I7hAkBqYgv3dmPW0e3O54cTmvhsnfUHPnZKf5OXo2j67k7pndlda9JGaNo3szEOJvk7lizvJRlKJZluiCH5IxMu4cChAkA4PjW524U0CkqjjR3PugEWK4w+OIVDsC0i5xWN0vGTdTIXxuiOfYtc5t63hKjdhVdgYD3+WM+MDG1WIFXf0J9D";

	private final Context mContext;
	// purchaseToken -> {sku, purchase data, signature}
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private int mOrders = 0;
	private boolean mGrantNext = false;
	private String mPendingSku;
	private String mPendingPayload;
	private Intent mAnswer;
	private int mAnswerCode;

	public InAppBillingService(Context context) {
		mContext = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		mPendingSku = sku;
		mPendingPayload = developerPayload;
		mAnswer = null;
		Intent buy = new Intent("com.android.vending.billing.PURCHASE");
		buy.putExtra("sku", sku);
		buy.putExtra("payload", developerPayload);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return b;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> sigs = new ArrayList<String>();
		if ("inapp".equals(type)) {
			for (String[] p : mOwned.values()) {
				skus.add(p[0]);
				data.add(p[1]);
				sigs.add(p[2]);
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
		return b;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}

	/** Test: the next buy screen answers paid. */
	public synchronized void grantNextPurchase() {
		mGrantNext = true;
	}

	/** Test: result code the buy screen hands back for the pending buy. */
	public synchronized int purchaseResultCode() {
		answer();
		return mAnswerCode;
	}

	/** Test: data Intent the buy screen hands back for the pending buy. */
	public synchronized Intent purchaseResult() {
		answer();
		return mAnswer;
	}

	/** Test: puts an owned, unconsumed purchase in the inventory, its signature broken if asked. */
	public synchronized void addOwnedPurchase(String sku, String payload, boolean validSignature) {
		own(sku, payload, validSignature);
	}

	public synchronized boolean isOwned(String sku) {
		for (String[] p : mOwned.values()) {
			if (p[0].equals(sku)) {
				return true;
			}
		}
		return false;
	}

	private void answer() {
		if (mAnswer != null) {
			return;
		}
		mAnswer = new Intent();
		if (mGrantNext && mPendingSku != null) {
			String[] p = own(mPendingSku, mPendingPayload, true);
			mAnswer.putExtra("RESPONSE_CODE", 0);
			mAnswer.putExtra("INAPP_PURCHASE_DATA", p[1]);
			mAnswer.putExtra("INAPP_DATA_SIGNATURE", p[2]);
			mAnswerCode = Activity.RESULT_OK;
			mGrantNext = false;
		} else {
			mAnswer.putExtra("RESPONSE_CODE", 1);
			mAnswerCode = Activity.RESULT_CANCELED;
		}
		mPendingSku = null;
	}

	private String[] own(String sku, String payload, boolean validSignature) {
		try {
			String token = UUID.randomUUID().toString();
			JSONObject o = new JSONObject();
			o.put("orderId", "GPA.0000-" + (++mOrders));
			o.put("packageName", mContext.getPackageName());
			o.put("productId", sku);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("purchaseState", 0);
			o.put("developerPayload", payload == null ? "" : payload);
			o.put("purchaseToken", token);
			String json = o.toString();
			String[] p = { sku, json, sign(validSignature ? json : json + " ") };
			mOwned.put(token, p);
			return p;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String sign(String data) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key);
		s.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}
}
