/*
 * Reacts to connectivity broadcasts by starting or stopping the SIP service named by
 * ConstantManager.INTENT_SIP_SERVICE. When the broadcast reports no connectivity and no other
 * network is connected, it first reports the registration state Offline to SipApi and, if
 * UCService is running, to UCService, and then stops the service. When the changed network is
 * connected, it starts the service.
 */
package net.seldevan.mta.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import net.seldevan.mta.api.SipApi;
import net.seldevan.mta.service.UCService;
import net.seldevan.mta.utils.ConstantManager;

public class MtaNetworkManager extends BroadcastReceiver {
	private static final String THIS_FILE = "MtaNetworkManager";
	private ConnectivityManager connectivityManager; 

	@Override
	public void onReceive(Context _context, Intent intent) {
		connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.d(THIS_FILE, "onReceive ====== ");
		if (connectivityManager == null) {
			Log.i(THIS_FILE, "ConnectivityManager is " + " null return from here.");
			return;
		}

		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		// Defaults to false when the extra is absent, so only an explicit no-connectivity flag
		// forces the disconnect branch on its own.
		Boolean isNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		NetworkInfo active = connectivityManager.getActiveNetworkInfo();
		Log.d(THIS_FILE, "onReceive ====== " + isNoConnectivity);
		// A missing NetworkInfo extra counts as a disconnect, so such a broadcast also reports
		// Offline and stops the service, unless another network is still connected.
		if (isNoConnectivity || ((info == null || info.getState() == NetworkInfo.State.DISCONNECTED)
				&& (active == null || !active.isConnected()))) {
			Log.d(THIS_FILE, "Network Disconnected delete the Account");
			SipApi api = SipApi.getInstance();
			Log.i(THIS_FILE, "api ========= " + api);
			if (api != null){
				api.onRegStateChanged(0, 400,"Offline");
				if(UCService.getInstance() != null)
					UCService.getInstance().onRegState("Offline");
			}
			
			try {
				// A failure to stop is only printed, and the Offline state has already been
				// reported by then.
				_context.stopService(new Intent(ConstantManager.INTENT_SIP_SERVICE));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if (info != null && (info.getState() == NetworkInfo.State.CONNECTED)) {
			Log.d(THIS_FILE, "Network reachable");
			Intent i= new Intent(ConstantManager.INTENT_SIP_SERVICE);
			_context.startService(i);
		}
	}
}
