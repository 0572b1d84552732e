/*
 * Wraps the in-app billing AIDL service for one-off products and turns every answer into an
 * InAppResult. Google Play's own response code is kept where there is one, and the helper's
 * negative codes are used otherwise. startSetup must run first and report success, because every
 * other call uses mService, which only the service connection sets. A purchase spans two calls:
 * launchPurchaseFlow stores the request code, SKU and listener, and handleActivityResult uses them
 * up once. Inventory and consume calls each start their own thread and post their listener back
 * through mMainHandler.
 */
package com.talrenex.billing.utils;

import java.util.ArrayList;

import org.json.JSONException;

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
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Talks to Google Play's in-app billing service (version 3) for one-off ("inapp") products.
 * startSetup binds the service; launchPurchaseFlow starts Google Play's purchase screen, whose
 * result the activity passes to handleActivityResult; queryInventoryAsync and consumeAsync work
 * on a background thread. Every listener is called on the main thread.
 */
public class InAppHelper {
	static final String TAG = "InAppHelper";
	/**
	 * Billing API version passed on every service call; isBillingSupported is asked about this
	 * version.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	// set when a setup succeeds: billing v3 is there for inapp products
	static boolean sBillingSupported = false;

	/**
	 * Always the application context, so the helper never keeps an activity alive through this
	 * field.
	 */
	Context mContext;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected;
	 * launchPurchaseFlow, queryInventoryAsync and consumeAsync dereference it without a check.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mDebugLog = false;
	/**
	 * Bound to the main looper, so a runnable posted from the worker threads runs on the UI
	 * thread.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());

	// the purchase flow waiting for its activity result
	int mRequestCode;
	String mPurchasingSku;
	/**
	 * Non-null exactly while a purchase screen is pending; handleActivityResult reads it once and
	 * clears it, so a repeated result for the same request code is ignored.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(InAppResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(InAppResult result, PurchaseItem purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(InAppResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(PurchaseItem purchase, InAppResult result);
	}

	/**
	 * Keeping only the application context lets the helper outlive the activity that created it.
	 */
	public InAppHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public static boolean isBillingSupported() {
		return sBillingSupported;
	}

	/**
	 * Binds Google Play's billing service and checks that it supports billing v3. The listener
	 * is called on the main thread once that is known.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Cleared before binding so isBillingSupported reads false until this setup's answer
		// arrives.
		sBillingSupported = false;
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			// The framework delivers this callback on the main thread, so the setup listener needs
			// no handler post; after a disconnect and reconnect it runs again and the listener is
			// called a second time.
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				InAppResult result;
				if (mService == null) {
					result = new InAppResult(3, "Billing service unavailable on device.");
				} else {
					try {
						// 0 means billing v3 for inapp items is available; any other code is
						// passed through unchanged as the result's response.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new InAppResult(response, response == 0 ? "Setup successful." : "Error checking for billing v3 support.");
					} catch (RemoteException e) {
						// -1001 is the helper's code for any failed remote call, the same code the
						// other methods use.
						result = new InAppResult(-1001, "RemoteException while setting up in-app billing.");
					}
				}
				// The flag is static, so it reflects the latest setup of any helper instance.
				sBillingSupported = result.isSuccess();
				logDebug(result.toString());
				if (listener != null) listener.onIabSetupFinished(result);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Without Google Play on the device, only a billing service the app itself carries (the
		// stand-in under stubs/) can answer; the intent never goes to another app.
		if (mContext.getPackageManager().resolveService(serviceIntent, 0) == null) {
			serviceIntent.setPackage(mContext.getPackageName());
		}
		// When bindService returns false, no connection callback will follow, so the listener is
		// called right away, on the caller's thread, with code 3.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			if (listener != null) listener.onIabSetupFinished(new InAppResult(3, "Billing service unavailable on device."));
		}
	}

	/**
	 * Starts Google Play's purchase screen for the SKU. Its result comes back to the activity's
	 * onActivityResult with requestCode, which must pass it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		InAppResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			// A non-zero code here means Google Play refused to build a buy intent, for example
			// for an unknown SKU; the listener gets that code and a null purchase.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) {
				result = new InAppResult(response, "Unable to buy item " + sku);
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the screen is started so that handleActivityResult can match the
				// result by request code and know which SKU it belongs to.
				mRequestCode = requestCode;
				mPurchasingSku = sku;
				mPurchaseListener = listener;
				// Returns at once; the outcome arrives later in the activity's onActivityResult,
				// not through this method.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			result = new InAppResult(-1004, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new InAppResult(-1001, "Remote exception while starting purchase flow");
		}
		// Clears any earlier pending listener, so a late activity result carrying the same request
		// code cannot reach it.
		mPurchaseListener = null;
		logDebug(result.toString());
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Handles the result of the purchase screen. Returns false (and does nothing) for a request
	 * code that is not the pending purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: if requestCode is 10001 and the activity forwards a result for 42, this returns
		// false and the pending flow stays open.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		InAppResult result;
		PurchaseItem purchase = null;
		// Cancellation is checked before the data check, so a canceled screen that returns no
		// intent reports -1005, not -1002.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new InAppResult(-1005, "User canceled.");
		} else if (data == null) {
			result = new InAppResult(-1002, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK && getResponseCode(data.getExtras()) == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || signature == null) {
				result = new InAppResult(-1008, "IAB returned null purchaseData or dataSignature");
			} else {
				try {
					purchase = new PurchaseItem(purchaseData, signature);
					// A parsed purchase is returned to the listener even when verification fails,
					// alongside the -1003 result.
					result = verify(purchase)
							? new InAppResult(0, "Success")
							: new InAppResult(-1003, "Signature verification failed for sku " + purchase.getSku());
				} catch (JSONException e) {
					result = new InAppResult(-1002, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK with a non-zero code, such as an item already owned, passes Google Play's
			// code on to the listener.
			result = new InAppResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
		} else {
			result = new InAppResult(-1006, "Unknown purchase response.");
		}
		// mPurchasingSku is not cleared, so it only names the most recent flow.
		logDebug("Purchase of " + mPurchasingSku + ": " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Asks Google Play which purchases are owned (bought and not consumed yet).
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Each call starts a new thread; the listener is never called on that thread.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				InAppResult result;
				try {
					// No continuation token is passed, so only the first list Google Play returns
					// is read.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = getResponseCode(owned);
					ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The response code is checked before the lists, so an error code is reported
					// even when the lists are missing too.
					if (response != 0) {
						result = new InAppResult(response, "Error refreshing inventory (querying owned items).");
					} else if (dataList == null || signatureList == null) {
						result = new InAppResult(-1002, "Bad response from Google Play: missing purchase lists.");
					} else {
						result = new InAppResult(0, "Inventory refresh successful.");
						// Stops at the first purchase that fails verify; the ones before it stay
						// in inv. With three owned items and the second unsigned, the listener
						// gets -1003 and an inventory holding only the first.
						for (int i = 0; i < dataList.size(); i++) {
							PurchaseItem p = new PurchaseItem(dataList.get(i), signatureList.get(i));
							if (!verify(p)) {
								result = new InAppResult(-1003, "Signature verification failed for sku " + p.getSku());
								break;
							}
							inv.addPurchase(p);
						}
					}
				} catch (RemoteException e) {
					result = new InAppResult(-1001, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					// Thrown by the PurchaseItem constructor when an entry of the data list is not
					// a JSON object.
					result = new InAppResult(-1002, "Error parsing JSON response while refreshing inventory.");
				}
				final InAppResult r = result;
				// The listener always gets an Inventory, even an empty one, together with the
				// result.
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(r, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the purchase at Google Play, so the product can be bought again.
	 */
	public void consumeAsync(final PurchaseItem purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				InAppResult result;
				// The token comes from purchaseToken in the purchase JSON, so it is empty when
				// that field was missing.
				String token = purchase.getToken();
				if (TextUtils.isEmpty(token)) {
					result = new InAppResult(-1007, "PurchaseItem info missing token for sku " + purchase.getSku());
				} else {
					try {
						// Google Play returns 0 once the purchase is consumed, and after that the
						// SKU no longer appears in queryInventoryAsync.
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
						result = new InAppResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku()
								: "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new InAppResult(-1001, "Remote exception while consuming sku " + purchase.getSku());
					}
				}
				final InAppResult r = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}).start();
	}

	// No public key is kept in the app; the recharge/signup servers check the signature. Here a
	// purchase without a signature is refused.
	static boolean verify(PurchaseItem p) {
		// A purchase counts as verified as long as its signature string is non-empty; its content
		// is not checked here.
		return !TextUtils.isEmpty(p.getSignature());
	}

	// RESPONSE_CODE of a Google Play bundle; missing means OK, and it may come as an int or a long
	static int getResponseCode(Bundle b) {
		// Reading the value as a Number covers both forms: an Integer 7 and a Long 7L both give 7,
		// and a null bundle or an absent key gives 0.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o == null ? 0 : ((Number) o).intValue();
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
