/*
 * Subclasses the pjsua2 Call so that call state and media state changes reach MyApp.observer, each
 * passing this call.
 */
package net.seldevan.mta.api;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;

/** A call of a MyAccount; call_id -1 makes a new outgoing call. */
public class MyCall extends Call {

	public MyCall(MyAccount acc, int call_id) {
		super(acc, call_id);
	}

	@Override
	public void onCallState(OnCallStateParam prm) {
		MyApp.observer.notifyCallState(this);
	}

	@Override
	public void onCallMediaState(OnCallMediaStateParam prm) {
		MyApp.observer.notifyCallMediaState(this);
	}
}
