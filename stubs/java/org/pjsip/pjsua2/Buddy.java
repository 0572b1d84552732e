// Stand-in for the pjsua2 SIP stack (see package-info.java): a buddy of an account, through which
// MESSAGEs go to the stand-in server.
package org.pjsip.pjsua2;

public class Buddy {

	private Account acc;
	private String uri;
	private boolean subscribed;

	public void create(Account acc, BuddyConfig cfg) throws Exception {
		if (!SipServer.running) {
			throw new Exception("pjsua2: library not started");
		}
		this.acc = acc;
		uri = cfg.getUri();
		subscribed = cfg.getSubscribe();
		if (subscribed) {
			SipServer.post(new Runnable() {
				public void run() {
					onBuddyState();
				}
			});
		}
	}

	/** The server answers 200, or refuses (see SipServer.refusal); the account hears of it. */
	public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
		if (acc == null) {
			throw new Exception("pjsua2: buddy not created");
		}
		final Account from = acc;
		final String to = uri;
		final String body = prm.getContent();
		pjsip_status_code refused = SipServer.refusal(acc, uri);
		final pjsip_status_code code = refused != null ? refused : pjsip_status_code.PJSIP_SC_OK;
		SipServer.post(new Runnable() {
			public void run() {
				from.onInstantMessageStatus(new OnInstantMessageStatusParam(to, body, code));
			}
		});
	}

	public BuddyInfo getInfo() throws Exception {
		if (acc == null) {
			throw new Exception("pjsua2: buddy not created");
		}
		return new BuddyInfo(subscribed ? "ACTIVE" : "NULL");
	}

	public void delete() {
		acc = null;
	}

	public void onBuddyState() {
	}
}
