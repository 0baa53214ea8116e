package com.pellevo.sdk.google;

import java.util.ArrayList;
import java.util.List;

/**
 * Owned purchases whose signatures verified, as found by IabHelper.queryInventoryAsync.
 */
public class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase p) {
		mPurchases.add(p);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
