/*
 * STAND-IN (not Google's code): the interface of Google Play's in-app billing service (billing
 * API v3), which cannot be had here. Only the four calls InAppHelper makes. The service behind it
 * is InAppBillingStandIn, which runs in the app's own process, so its binder is always local
 * (no Parcel proxy).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		// the service's interface behind the binder, or null if there is none in this process
		public static IInAppBillingService asInterface(IBinder obj) {
			IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			// Returns null for a binder living in another process, unlike the AIDL-generated
			// asInterface, which wraps such a binder in a proxy.
			return iin instanceof IInAppBillingService ? (IInAppBillingService) iin : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
