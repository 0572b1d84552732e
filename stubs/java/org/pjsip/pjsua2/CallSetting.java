// Stand-in for the pjsua2 SIP stack (see package-info.java). Flag 1 is "unhold".
package org.pjsip.pjsua2;

public class CallSetting {

	private long flag;

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public long getFlag() {
		return flag;
	}
}
