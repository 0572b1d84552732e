/*
 * STAND-IN for Google Play's in-app billing service (not Google's code), which cannot be had
 * here. It answers UNPAID: billing is supported, nothing is owned, and every purchase screen
 * ends without payment (RESULT_CANCELED), which InAppHelper reports as -1005 (user cancelled).
 * Only a test's own call to payNextPurchase(signature) makes the next purchase screen complete
 * one purchase; no app code, start, setting or stub server calls it.
 * Reached like Google Play: InAppHelper binds action com.android.vending.billing.InAppBillingService.BIND,
 * in package com.android.vending or, where that has none (no Google Play), in the app's own package,
 * where the manifest declares this service with that action (and BuyActivity). Under Robolectric the
 * bind reaches it with -Drobolectric.bindRealServices=true.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class InAppBillingStandIn extends Service {
	// Google Play keeps these per account; here per process. SKU -> {purchase data, signature, token}
	static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
	// signature for the next purchase screen to complete with; null = unpaid
	static String sNextPayment;
	static int sOrders;

	/** Test-only: the next purchase screen completes one purchase signed with this signature. */
	public static synchronized void payNextPurchase(String signature) {
		sNextPayment = signature;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			synchronized (InAppBillingStandIn.class) {
				if (sOwned.containsKey(sku)) {
					b.putInt("RESPONSE_CODE", 7); // item already owned
					return b;
				}
			}
			Intent buy = new Intent(InAppBillingStandIn.this, BuyActivity.class)
					.putExtra("sku", sku).putExtra("packageName", packageName);
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandIn.this, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
			return b;
		}

		// Ignores continuationToken and never sets INAPP_CONTINUATION_TOKEN, so all owned items
		// come back in one Bundle, while Google Play may spread a long list over several calls.
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
			synchronized (InAppBillingStandIn.class) {
				for (Map.Entry<String, String[]> e : sOwned.entrySet()) {
					skus.add(e.getKey());
					data.add(e.getValue()[0]);
					sigs.add(e.getValue()[1]);
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
			return b;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (InAppBillingStandIn.class) {
				for (Iterator<String[]> it = sOwned.values().iterator(); it.hasNext();) {
					if (it.next()[2].equals(purchaseToken)) {
						it.remove();
						return 0;
					}
				}
			}
			return 8; // item not owned
		}
	};

	/** Google Play's purchase screen: ends at once, unpaid unless a test called payNextPurchase. */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String sku = getIntent().getStringExtra("sku");
			Intent data = new Intent();
			synchronized (InAppBillingStandIn.class) {
				String signature = sNextPayment;
				sNextPayment = null;
				if (signature == null) {
					data.putExtra("RESPONSE_CODE", 1); // user cancelled: nothing was paid
					setResult(RESULT_CANCELED, data);
				} else {
					sOrders++;
					String token = "token." + sku + "." + sOrders;
					JSONObject p = new JSONObject();
					try {
						// This purchase data has no developerPayload field, unlike Google Play's,
						// which returns the payload passed to getBuyIntent; here getBuyIntent
						// drops it.
						p.put("orderId", "standin.order." + sOrders).put("packageName", getIntent().getStringExtra("packageName"))
								.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
								.put("purchaseState", 0).put("purchaseToken", token);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
					sOwned.put(sku, new String[] { p.toString(), signature, token });
					data.putExtra("RESPONSE_CODE", 0);
					data.putExtra("INAPP_PURCHASE_DATA", p.toString());
					data.putExtra("INAPP_DATA_SIGNATURE", signature);
					setResult(RESULT_OK, data);
				}
			}
			finish();
		}
	}
}
