// Stand-in for the pjsua2 SIP stack (see package-info.java). UAC made the call, UAS received it.
package org.pjsip.pjsua2;

public enum pjsip_role_e {
	PJSIP_ROLE_UAC,
	PJSIP_ROLE_UAS
}
