// Stand-in for the pjsua2 SIP stack (see package-info.java).
package org.pjsip.pjsua2;

public class CodecInfo {

	private final String codecId;
	private short priority;

	CodecInfo(String codecId, short priority) {
		this.codecId = codecId;
		this.priority = priority;
	}

	public String getCodecId() {
		return codecId;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public short getPriority() {
		return priority;
	}
}
