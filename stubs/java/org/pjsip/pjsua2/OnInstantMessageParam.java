// Stand-in for the pjsua2 SIP stack (see package-info.java): a MESSAGE that came in.
package org.pjsip.pjsua2;

public class OnInstantMessageParam {

	private final String fromUri, msgBody, contentType;

	OnInstantMessageParam(String fromUri, String msgBody, String contentType) {
		this.fromUri = fromUri;
		this.msgBody = msgBody;
		this.contentType = contentType;
	}

	public String getFromUri() {
		return fromUri;
	}

	public String getContactUri() {
		return "<" + fromUri + ">";
	}

	public String getMsgBody() {
		return msgBody;
	}

	public String getContentType() {
		return contentType;
	}
}
