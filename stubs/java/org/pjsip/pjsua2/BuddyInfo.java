// Stand-in for the pjsua2 SIP stack (see package-info.java).
package org.pjsip.pjsua2;

public class BuddyInfo {

	private final String subStateName;

	BuddyInfo(String subStateName) {
		this.subStateName = subStateName;
	}

	/** "ACTIVE" while the presence subscription runs, "NULL" when there is none. */
	public String getSubStateName() {
		return subStateName;
	}
}
