// Stand-in for the pjsua2 SIP stack (see package-info.java). Values as in pjsip: every state
// before CONFIRMED is a ringing/early one.
package org.pjsip.pjsua2;

public enum pjsip_inv_state {
	PJSIP_INV_STATE_CALLING(1),
	PJSIP_INV_STATE_INCOMING(2),
	PJSIP_INV_STATE_EARLY(3),
	PJSIP_INV_STATE_CONFIRMED(5),
	PJSIP_INV_STATE_DISCONNECTED(6);

	private final int value;

	pjsip_inv_state(int value) {
		this.value = value;
	}

	public int swigValue() {
		return value;
	}
}
