/*
 * Maps each SKU to its owned purchase; addPurchase keys by getSku, so a later purchase with the
 * same SKU replaces the earlier one.
 */
package com.talrenex.billing.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases Google Play lists as owned (not consumed yet), by SKU.
 */
public class Inventory {
	Map<String, PurchaseItem> mPurchaseMap = new HashMap<String, PurchaseItem>();

	// returns the owned purchase of the given SKU, or null if it is not owned
	public PurchaseItem getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(PurchaseItem p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
