// Stand-in for the pjsua2 SIP stack (see package-info.java).
package org.pjsip.pjsua2;

public class AuthCredInfo {

	private final String scheme, realm, username, data;
	private final int dataType;

	public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
		this.scheme = scheme;
		this.realm = realm;
		this.username = username;
		this.dataType = dataType;
		this.data = data;
	}

	public String getUsername() {
		return username;
	}
}
