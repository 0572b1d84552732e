/*
 * Starts the pjsua2 library once per process and tracks the accounts it creates. init always
 * replaces the observer, but creates and starts the endpoint only while ep is null. deinit empties
 * the account list and destroys the endpoint, so a later init builds a new one.
 */
package net.seldevan.mta.api;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;

/**
 * Owns the SIP stack (one endpoint per process) and the accounts. The observer is static, so a
 * later init points every account's and call's events at the newest observer.
 */
public class MyApp {

	public static Endpoint ep = null;
	public static MyAppObserver observer;
	public ArrayList<MyAccount> accList = new ArrayList<MyAccount>();

	public void init(MyAppObserver obs, String app_dir) {
		observer = obs;
		if (ep != null) {
			return;
		}
		ep = new Endpoint();
		try {
			ep.libCreate();
			ep.libStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MyAccount addAcc(AccountConfig cfg) {
		MyAccount acc = new MyAccount(cfg);
		try {
			acc.create(cfg);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		accList.add(acc);
		return acc;
	}

	public void deinit() {
		accList.clear();
		if (ep != null) {
			ep.libDestroy();
			ep = null;
		}
	}
}
