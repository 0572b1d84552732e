// Stand-in for the pjsua2 SIP stack (see package-info.java): a SIP account and its registration
// with the stand-in server.
package org.pjsip.pjsua2;

public class Account {

	String registrar = "";
	String user;
	boolean registered = false;
	private long timeout;
	private boolean created = false;

	public void create(AccountConfig cfg) throws Exception {
		if (!SipServer.running) {
			throw new Exception("pjsua2: library not started");
		}
		take(cfg);
		created = true;
		SipServer.accounts.add(this);
		if (!registrar.isEmpty()) {
			setRegistration(true);
		}
	}

	/** Takes the new settings and registers again when a registrar is set. */
	public void modify(AccountConfig cfg) throws Exception {
		if (!created) {
			throw new Exception("pjsua2: account not created");
		}
		take(cfg);
		if (!registrar.isEmpty()) {
			setRegistration(true);
		}
	}

	public void setRegistration(final boolean renew) throws Exception {
		if (!created || registrar.isEmpty()) {
			throw new Exception("pjsua2: no registrar configured");
		}
		final pjsip_status_code code = (renew && user == null) ? pjsip_status_code.PJSIP_SC_UNAUTHORIZED
				: pjsip_status_code.PJSIP_SC_OK;
		final long expiration = renew ? timeout : 0;
		SipServer.post(new Runnable() {
			public void run() {
				registered = renew && code == pjsip_status_code.PJSIP_SC_OK;
				onRegState(new OnRegStateParam(code, expiration));
			}
		});
	}

	private void take(AccountConfig cfg) {
		registrar = cfg.getRegConfig().getRegistrarUri();
		timeout = cfg.getRegConfig().getTimeoutSec();
		AuthCredInfoVector creds = cfg.getSipConfig().getAuthCreds();
		user = creds.isEmpty() ? null : creds.get(0).getUsername();
	}

	public void onRegState(OnRegStateParam prm) {
	}

	public void onIncomingCall(OnIncomingCallParam prm) {
	}

	public void onInstantMessage(OnInstantMessageParam prm) {
	}

	public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
	}
}
