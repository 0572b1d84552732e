/*
 * Subclasses the pjsua2 Account so that the native stack's account callbacks reach the app. Each
 * override forwards its event to the static MyApp.observer, and an incoming call is first wrapped
 * in a new MyCall. The observer must be set, through MyApp.init, before any event arrives.
 */
package net.seldevan.mta.api;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;

/** A SIP account: passes registration, incoming calls and messages on to MyApp's observer. */
public class MyAccount extends Account {

	public ArrayList<MyBuddy> buddyList = new ArrayList<MyBuddy>();
	public AccountConfig cfg;

	MyAccount(AccountConfig config) {
		super();
		cfg = config;
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		// Expiration is narrowed to int to fit the observer's signature.
		MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), (int) prm.getExpiration());
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		MyCall call = new MyCall(this, prm.getCallId());
		MyApp.observer.notifyIncomingCall(call);
	}

	@Override
	public void onInstantMessage(OnInstantMessageParam prm) {
		MyApp.observer.notifyIncomingSMS(prm);
	}

	@Override
	public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
		MyApp.observer.notifyInstantMessageStatus(prm);
	}
}
