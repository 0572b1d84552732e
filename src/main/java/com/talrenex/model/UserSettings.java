/*
 * Mutable holder for four boolean user preferences, each read through an is-getter and changed
 * through a setter.
 */
package com.talrenex.model;

/**
 * This model handles get and set UserSettings
 * 
 */
public class UserSettings {

	private boolean ReceiveCalls;

	private boolean CallingOn3g;

	private boolean CellularFallbak;

	private boolean RememberLogin;

	/**
	 * Arguments are assigned in declaration order, and all four are boolean, so swapping two of
	 * them at a call site still compiles.
	 */
	public UserSettings(boolean receiveCalls, boolean callingOn3g,
			boolean cellularFallbak, boolean rememberLogin) {
		ReceiveCalls = receiveCalls;
		CallingOn3g = callingOn3g;
		CellularFallbak = cellularFallbak;
		RememberLogin = rememberLogin;
	}

	/**
	 * Leaves all four flags at the Java default of false.
	 */
	public UserSettings() {
	}

	public boolean isReceiveCalls() {
		return ReceiveCalls;
	}

	public void setReceiveCalls(boolean receiveCalls) {
		ReceiveCalls = receiveCalls;
	}

	public boolean isCallingOn3g() {
		return CallingOn3g;
	}

	public void setCallingOn3g(boolean callingOn3g) {
		CallingOn3g = callingOn3g;
	}

	public boolean isCellularFallbak() {
		return CellularFallbak;
	}

	public void setCellularFallbak(boolean cellularFallbak) {
		CellularFallbak = cellularFallbak;
	}

	public boolean isRememberLogin() {
		return RememberLogin;
	}

	public void setRememberLogin(boolean rememberLogin) {
		RememberLogin = rememberLogin;
	}

}
