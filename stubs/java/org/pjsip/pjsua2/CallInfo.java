// Stand-in for the pjsua2 SIP stack (see package-info.java): a call's state when it was asked.
package org.pjsip.pjsua2;

public class CallInfo {

	private final int id;
	private final pjsip_inv_state state;
	private final pjsip_role_e role;
	private final String remoteUri;
	private final pjsip_status_code lastStatusCode;

	CallInfo(int id, pjsip_inv_state state, pjsip_role_e role, String remoteUri,
			pjsip_status_code lastStatusCode) {
		this.id = id;
		this.state = state;
		this.role = role;
		this.remoteUri = remoteUri;
		this.lastStatusCode = lastStatusCode;
	}

	public int getId() {
		return id;
	}

	public pjsip_inv_state getState() {
		return state;
	}

	public String getStateText() {
		return state.name().substring("PJSIP_INV_STATE_".length());
	}

	public pjsip_role_e getRole() {
		return role;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public pjsip_status_code getLastStatusCode() {
		return lastStatusCode;
	}

	public String getLastReason() {
		return lastStatusCode == null ? "" : lastStatusCode.reason;
	}
}
