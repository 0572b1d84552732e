// Stand-in for the pjsua2 SIP stack (see package-info.java).
package org.pjsip.pjsua2;

public class CallOpParam {

	private pjsip_status_code statusCode;
	private final CallSetting opt = new CallSetting();

	public CallOpParam() {
	}

	public CallOpParam(boolean useDefaultCallSetting) {
	}

	public void setStatusCode(pjsip_status_code statusCode) {
		this.statusCode = statusCode;
	}

	public pjsip_status_code getStatusCode() {
		return statusCode;
	}

	public CallSetting getOpt() {
		return opt;
	}
}
