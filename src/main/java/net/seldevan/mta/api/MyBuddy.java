/*
 * Subclasses the pjsua2 Buddy to forward presence changes to MyApp.observer and to read the
 * subscription state.
 */
package net.seldevan.mta.api;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;

/** A buddy: a SIP URI that instant messages are sent to. */
public class MyBuddy extends Buddy {

	public MyBuddy(BuddyConfig config) {
		super();
	}

	/** The presence subscription's state, "?" when the buddy is not created. */
	public String getStatusText() {
		try {
			return getInfo().getSubStateName();
		} catch (Exception e) {
			return "?";
		}
	}

	@Override
	public void onBuddyState() {
		MyApp.observer.notifyBuddyState(this);
	}
}
