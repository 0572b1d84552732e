/*
 * Declares the callbacks that MyAccount, MyCall and MyBuddy invoke from the SIP stack, one per
 * kind of event; the message callbacks pass the stack's own parameter objects on unchanged.
 */
package net.seldevan.mta.api;

import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Receives the SIP stack's events. They arrive on the stack's side, so an implementation hands
 * them on to its own thread.
 */
public interface MyAppObserver {

	void notifyRegState(pjsip_status_code code, String reason, int expiration);

	void notifyIncomingCall(MyCall call);

	void notifyCallState(MyCall call);

	void notifyCallMediaState(MyCall call);

	void notifyBuddyState(MyBuddy buddy);

	void notifyIncomingSMS(OnInstantMessageParam prm);

	void notifyInstantMessageStatus(OnInstantMessageStatusParam prm);
}
