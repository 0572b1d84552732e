/*
 * Keeps the purchase JSON string exactly as given and pulls out the order id, product id and
 * purchase token once, in the constructor. The signature is stored as given.
 */
package com.talrenex.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it: the purchase data JSON exactly as received
 * (sent on to the server as it is) and its signature.
 */
public class PurchaseItem {
	String mOrderId;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public PurchaseItem(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		// Throws JSONException when the text is not a JSON object, which callers report as a parse
		// failure.
		JSONObject o = new JSONObject(mOriginalJson);
		// optString gives an empty string for a missing field instead of throwing, so only
		// malformed JSON makes the constructor fail.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	// token Google Play needs to consume the purchase
	String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseItem(type:inapp): " + mOriginalJson;
	}
}
