// Stand-in for the pjsua2 SIP stack (see package-info.java): one call. The far end of an
// outgoing call in the server's domain rings and answers at once; SipServer's network side ends
// incoming calls from the far end.
package org.pjsip.pjsua2;

public class Call {

	private final Account acc;
	private int id = -1;
	private pjsip_role_e role;
	private pjsip_inv_state state;
	private pjsip_status_code lastCode;
	private String remoteUri;
	private boolean held = false, ending = false, deleted = false;

	/** callId -1 makes a new outgoing call; otherwise it is the id of a call the server offered. */
	public Call(Account acc, int callId) {
		this.acc = acc;
		if (callId >= 0) {
			id = callId;
			role = pjsip_role_e.PJSIP_ROLE_UAS;
			state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
			remoteUri = SipServer.offered.remove(callId);
			SipServer.calls.put(id, this);
		}
	}

	public void makeCall(String dstUri, CallOpParam prm) throws Exception {
		if (state != null || !dstUri.startsWith("sip:")) {
			throw new Exception("pjsua2: cannot call " + dstUri);
		}
		id = SipServer.nextCallId();
		role = pjsip_role_e.PJSIP_ROLE_UAC;
		state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
		remoteUri = dstUri;
		SipServer.calls.put(id, this);
		later(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null);
		pjsip_status_code refused = SipServer.refusal(acc, dstUri);
		if (refused != null) {
			later(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, refused);
		} else {
			later(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
			later(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
		}
	}

	/** An incoming call answered with 1xx rings (EARLY); with 200 it is CONFIRMED. */
	public void answer(CallOpParam prm) throws Exception {
		int code = prm.getStatusCode().swigValue();
		if (role != pjsip_role_e.PJSIP_ROLE_UAS || ending || deleted
				|| state.swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()
				|| (code / 100 != 1 && code != 200)) {
			throw new Exception("pjsua2: cannot answer with " + code);
		}
		later(code == 200 ? pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
				: pjsip_inv_state.PJSIP_INV_STATE_EARLY, prm.getStatusCode());
	}

	/**
	 * An answered call sends BYE and keeps its last code; an incoming one not yet answered is
	 * rejected with prm's code; an outgoing one not yet answered is cancelled (487).
	 */
	public void hangup(final CallOpParam prm) throws Exception {
		if (state == null || ending || deleted || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			throw new Exception("pjsua2: call not active");
		}
		ending = true;
		SipServer.post(new Runnable() {
			public void run() {
				if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
					set(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, null);
				} else if (role == pjsip_role_e.PJSIP_ROLE_UAS) {
					set(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, prm.getStatusCode());
				} else {
					set(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED,
							pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED);
				}
			}
		});
	}

	public void setHold(CallOpParam prm) throws Exception {
		if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || ending || held) {
			throw new Exception("pjsua2: cannot hold");
		}
		held = true;
		mediaLater();
	}

	/** A re-INVITE; with flag 1 (unhold) the held media become active again. */
	public void reinvite(CallOpParam prm) throws Exception {
		if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || ending) {
			throw new Exception("pjsua2: cannot reinvite");
		}
		if ((prm.getOpt().getFlag() & 1) != 0) {
			held = false;
		}
		mediaLater();
	}

	public void dialDtmf(String digits) throws Exception {
		if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || held || ending) {
			throw new Exception("pjsua2: no active audio");
		}
		for (char c : digits.toCharArray()) {
			if ("0123456789*#ABCDabcd".indexOf(c) < 0) {
				throw new Exception("pjsua2: invalid DTMF digit " + c);
			}
		}
	}

	public CallInfo getInfo() throws Exception {
		if (state == null || deleted) {
			throw new Exception("pjsua2: call not active");
		}
		return new CallInfo(id, state, role, remoteUri, lastCode);
	}

	public int getId() {
		return id;
	}

	/** Drops the call; one still ringing is refused (the caller gets 486 Busy Here). */
	public void delete() {
		deleted = true;
		SipServer.calls.remove(id);
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}

	void farEndCancels() {
		if (!ending && state.swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
			set(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED);
		}
	}

	void farEndHangsUp() {
		if (!ending && state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			set(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, null);
		}
	}

	/** Posts a state change; it is dropped once a hangup is under way. */
	private void later(final pjsip_inv_state s, final pjsip_status_code code) {
		SipServer.post(new Runnable() {
			public void run() {
				if (!ending) {
					set(s, code);
				}
			}
		});
	}

	private void set(pjsip_inv_state s, pjsip_status_code code) {
		if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			return;
		}
		state = s;
		if (code != null) {
			lastCode = code;
		}
		if (s == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			SipServer.calls.remove(id);
		}
		onCallState(new OnCallStateParam());
		if (s == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			onCallMediaState(new OnCallMediaStateParam());
		}
	}

	private void mediaLater() {
		SipServer.post(new Runnable() {
			public void run() {
				if (!deleted && !ending && state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
					onCallMediaState(new OnCallMediaStateParam());
				}
			}
		});
	}
}
