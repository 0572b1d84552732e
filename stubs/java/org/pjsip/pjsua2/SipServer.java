// Stand-in for the pjsua2 SIP stack (see package-info.java): the provider's SIP server and the
// far ends. Its public methods are the network side that runs and tests drive.
package org.pjsip.pjsua2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

public class SipServer {

	static boolean running = false;
	static final ArrayList<Account> accounts = new ArrayList<Account>();
	static final HashMap<Integer, Call> calls = new HashMap<Integer, Call>();
	static final HashMap<Integer, String> offered = new HashMap<Integer, String>();
	private static int lastCallId = -1;

	/**
	 * A far end calls from fromUri: the INVITE goes to the newest registered account. Returns the
	 * call id, or -1 when no account is registered (the caller gets 480).
	 */
	public static int incomingCall(String fromUri) {
		final Account acc = registeredAccount();
		if (acc == null) {
			return -1;
		}
		final int id = nextCallId();
		offered.put(id, fromUri);
		post(new Runnable() {
			public void run() {
				acc.onIncomingCall(new OnIncomingCallParam(id));
			}
		});
		return id;
	}

	/** The far end gives up before the call is answered (CANCEL): the call ends with 487. */
	public static void cancelCall(final int callId) {
		post(new Runnable() {
			public void run() {
				Call call = calls.get(callId);
				if (call != null) {
					call.farEndCancels();
				}
			}
		});
	}

	/** The far end hangs up an answered call (BYE). */
	public static void hangupCall(final int callId) {
		post(new Runnable() {
			public void run() {
				Call call = calls.get(callId);
				if (call != null) {
					call.farEndHangsUp();
				}
			}
		});
	}

	/**
	 * A far end sends a MESSAGE from fromUri to the newest registered account. Returns false when
	 * no account is registered.
	 */
	public static boolean incomingMessage(final String fromUri, final String body) {
		final Account acc = registeredAccount();
		if (acc == null) {
			return false;
		}
		post(new Runnable() {
			public void run() {
				acc.onInstantMessage(new OnInstantMessageParam(fromUri, body, "text/plain"));
			}
		});
		return true;
	}

	static Account registeredAccount() {
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (accounts.get(i).registered) {
				return accounts.get(i);
			}
		}
		return null;
	}

	/**
	 * The server's answer to a request of acc to uri: 401 when the account has no credentials, 404
	 * when uri is not in the server's domain, null when the request goes through.
	 */
	static pjsip_status_code refusal(Account acc, String uri) {
		if (acc.user == null) {
			return pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
		}
		if (!host(uri).equals(host(acc.registrar))) {
			return pjsip_status_code.PJSIP_SC_NOT_FOUND;
		}
		return null;
	}

	/** Host of "sip:host", "sip:user@host;params" or "<sip:user@host>". */
	static String host(String uri) {
		String s = uri.replace("<", "").replace(">", "");
		s = s.substring(s.indexOf('@') >= 0 ? s.indexOf('@') + 1 : s.indexOf(':') + 1);
		int end = s.indexOf(';');
		return end < 0 ? s : s.substring(0, end);
	}

	static int nextCallId() {
		return ++lastCallId;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static void reset() {
		accounts.clear();
		calls.clear();
		offered.clear();
	}
}
