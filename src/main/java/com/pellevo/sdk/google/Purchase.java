/*
 * Keeps the purchase JSON and its signature exactly as received, so they can be checked again
 * later. The constructor reads productId, purchaseToken and developerPayload out of the JSON once.
 * Only malformed JSON throws; a missing field becomes an empty string through optString, which is
 * what IabHelper.consumeAsync tests for a missing token.
 */
package com.pellevo.sdk.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed purchase JSON and its signature.
 */
public class Purchase {
	/**
	 * The item type is used only in toString.
	 */
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String toString() {
		return "Purchase(type:" + mItemType + "): " + mOriginalJson;
	}
}
