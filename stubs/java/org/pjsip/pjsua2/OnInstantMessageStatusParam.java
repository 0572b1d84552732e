// Stand-in for the pjsua2 SIP stack (see package-info.java): the server's answer to a MESSAGE.
package org.pjsip.pjsua2;

public class OnInstantMessageStatusParam {

	private final String toUri, msgBody;
	private final pjsip_status_code code;

	OnInstantMessageStatusParam(String toUri, String msgBody, pjsip_status_code code) {
		this.toUri = toUri;
		this.msgBody = msgBody;
		this.code = code;
	}

	public String getToUri() {
		return toUri;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public pjsip_status_code getCode() {
		return code;
	}
}
