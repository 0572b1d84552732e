// Stand-in for the pjsua2 SIP stack (see package-info.java): an account's settings.
package org.pjsip.pjsua2;

public class AccountConfig {

	private String idUri = "";
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();
	private final AccountNatConfig natConfig = new AccountNatConfig();
	private final AccountVideoConfig videoConfig = new AccountVideoConfig();

	public void setIdUri(String idUri) {
		this.idUri = idUri;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountNatConfig getNatConfig() {
		return natConfig;
	}

	public AccountVideoConfig getVideoConfig() {
		return videoConfig;
	}

	public static class AccountRegConfig {
		private String registrarUri = "";
		private long firstRetryIntervalSec, retryIntervalSec, timeoutSec = 300;

		public void setRegistrarUri(String uri) {
			registrarUri = uri;
		}

		public String getRegistrarUri() {
			return registrarUri;
		}

		public void setFirstRetryIntervalSec(long sec) {
			firstRetryIntervalSec = sec;
		}

		public void setRetryIntervalSec(long sec) {
			retryIntervalSec = sec;
		}

		public void setTimeoutSec(long sec) {
			timeoutSec = sec;
		}

		public long getTimeoutSec() {
			return timeoutSec;
		}
	}

	public static class AccountSipConfig {
		private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
		private final StringVector proxies = new StringVector();

		public AuthCredInfoVector getAuthCreds() {
			return authCreds;
		}

		public StringVector getProxies() {
			return proxies;
		}
	}

	public static class AccountNatConfig {
		private boolean iceEnabled;
		private long udpKaIntervalSec = 15;

		public void setIceEnabled(boolean enabled) {
			iceEnabled = enabled;
		}

		public void setUdpKaIntervalSec(long sec) {
			udpKaIntervalSec = sec;
		}
	}

	public static class AccountVideoConfig {
		private boolean autoTransmitOutgoing, autoShowIncoming;

		public void setAutoTransmitOutgoing(boolean on) {
			autoTransmitOutgoing = on;
		}

		public void setAutoShowIncoming(boolean on) {
			autoShowIncoming = on;
		}
	}
}
