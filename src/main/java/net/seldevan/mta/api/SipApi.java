/*
 * Wraps a pjsua2 SIP stack for an Android service. The constructor loads or creates the single
 * account and, depending on login flags in shared preferences, registers it. Public methods then
 * log in, place and control calls, and send instant messages on that account. Stack callbacks
 * arrive through the notify methods, which only post their data to a Handler. handleMessage then
 * updates the shared static call state and forwards events to the service. A REST check of an API
 * key must succeed before login will register, because that check supplies the SIP server and sets
 * the static flag that login tests.
 */
package net.seldevan.mta.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

import net.seldevan.mta.service.UCService;
import net.seldevan.mta.utils.ConstantManager;
import net.seldevan.mta.utils.Log;
import net.seldevan.mta.utils.MtaUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Serves both as the callback for its own handler and as the observer the stack reports to. The
 * static fields make the most recently built instance and its account reachable from anywhere.
 */
public class SipApi implements Handler.Callback ,MyAppObserver {

	private static final String TAG = "SipApi";

	public UCService service;
	/**
	 * Set by the constructor and cleared by clearInstance; both getInstance overloads return it
	 * unchanged.
	 */
	public static SipApi api;
	/**
	 * Created once per process; a later instance reuses it and its account list instead of
	 * initializing the stack again.
	 */
	public static MyApp app = null;
	/**
	 * The only active call; null means idle. It is set when a call is placed or an incoming call
	 * is accepted for ringing, and cleared by notifyCallState on DISCONNECTED.
	 */
	public static MyCall currentCall = null;
	public static MyAccount account = null;
	/**
	 * The one AccountConfig that doRegister rewrites and passes to modify, so every registration
	 * edits this same object.
	 */
	public static AccountConfig accCfg = null;

	/**
	 * Holds the last registration text from the handler, rewritten to Online or Offline;
	 * doRegister empties it.
	 */
	private String lastRegStatus = "";

	/**
	 * Built with only a callback, so it binds to the looper of the thread that constructs SipApi.
	 * Every notify method posts here so that handling runs on that thread, not on the stack's
	 * callback thread.
	 */
	private final Handler handler = new Handler(this);
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	// preference keys
	private final String PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME";
	private final String PREF_PHONE_NUMBER = "PREF_PHONE_NUMBER";
	private final String PREF_USER_NAME = "PREF_USER_NAME";
	private final String PREF_USER_PWD = "PREF_USER_PWD";
	private final String PREF_SIPSERVER = "PREF_SIPSERVER";
	private final String PREF_IS_LOGGED_IN = "PREF_IS_LOGGED_IN";
	private final String PREF_IS_REGISTERED = "PREF_IS_REGISTERED";
	private final String PREF_LAST_USER_NAME = "PREF_LAST_USER_NAME";
	private final String PREF_LAST_USER_PWD = "PREF_LAST_USER_PWD";

	/**
	 * Static so it survives a new instance. Only a key check whose reply parses sets it, and
	 * logout clears it; login refuses to register while it is false.
	 */
	private static boolean isApiKey = false;
	/**
	 * sipServer is the server returned by the key check and is the one verifyLogin registers
	 * against.
	 */
	private static String restURL, sipServer;

	ArrayList<Map<String, String>> buddyList;
	private SimpleAdapter buddyListAdapter;
	public boolean muted;
	/**
	 * Call-log type worked out for the call that just disconnected.
	 */
	private int callType;

	/**
	 * Values for Message.what. None of them is 0, which handleMessage treats as a shutdown
	 * request.
	 */
	public class MSG_TYPE {
		public final static int INCOMING_CALL = 1;
		public final static int CALL_STATE = 2;
		public final static int REG_STATE = 3;
		public final static int BUDDY_STATE = 4;
		public final static int CALL_MEDIA_STATE = 5;
		public final static int SMS_RECEIVED = 6;
		public final static int SMS_STATUS = 7;
	};

	/*
	 * This is to be initialized from service
	 */
	public SipApi(UCService servce) {
		service = servce;
		// Publishes itself as the static instance first, so getInstance already works while the
		// rest of setup runs.
		api = this;
		mPref = PreferenceManager.getDefaultSharedPreferences(servce);
		mEditor = mPref.edit();
		// app.init receives this observer and the service's private files directory. It is skipped
		// when an earlier instance already built app.
		if (app == null) {

			app = new MyApp();
			app.init(this, servce.getFilesDir().getAbsolutePath());
		}
		// Two login flags are read: this class's own PREF_IS_LOGGED_IN and a separate app flag.
		// The user, password and server for a first registration come from the app's keys.
		boolean isLoggedIn = isLoggedIn();
		boolean isAppLoggedIn = mPref.getBoolean("PREF_LOGIN_FLAG_KEY", false);
		String user = mPref.getString("pref_mycaller_id_key", "");
		String pwd = mPref.getString("pref_passwd_key", "");
		String mySipServer = mPref.getString("PREF_SIP_SERVER_KEY", "");
		int accounts = app.accList.size();
		Log.i(TAG, "app.accList.size() == " + accounts);

		// With no account yet, one is created. The id stays sip:localhost unless a server is
		// stored and either flag is set; user 1001 with server pbx gives sip:1001@pbx.
		if (accounts == 0) {
			String acc_id = "sip:localhost";
			if (!mySipServer.isEmpty() && (isLoggedIn || isAppLoggedIn)) {
				acc_id = "sip:" + user + "@" + mySipServer;
			}
			accCfg = new AccountConfig();
			accCfg.setIdUri(acc_id);
			// Turns on ICE, sends outgoing video automatically and shows incoming video
			// automatically.
			accCfg.getNatConfig().setIceEnabled(true);
			accCfg.getVideoConfig().setAutoTransmitOutgoing(true);
			accCfg.getVideoConfig().setAutoShowIncoming(true);
			account = app.addAcc(accCfg);
		} else {
			account = app.accList.get(0);
			accCfg = account.cfg;
		}

		// Check if logged in and register SIP Accounts
		if ((isLoggedIn || isAppLoggedIn) && accounts == 0) {
			// A freshly created account is registered at once when either flag is set; doRegister
			// reconfigures the same accCfg.
			Log.i(TAG, "No accounts");
			doRegister(user, pwd, mySipServer);
		}

		// Covers the case where the app flag survived but this class's flag was lost. Registration
		// is re-enabled on the existing account and the flag restored; if that throws, a full
		// doRegister runs with the app's credentials.
		if (!isLoggedIn && isAppLoggedIn && accounts > 0) {
			Log.i(TAG, "Prefs is lost ====== ");
			try {
				account.setRegistration(true);
				mEditor.putBoolean(PREF_IS_LOGGED_IN, true).commit();
			} catch (Exception e) {
				mEditor.putBoolean(PREF_IS_LOGGED_IN, false).commit();
				doRegister(user, pwd, mySipServer);
				e.printStackTrace();
			}
		}

		// Cannot overlap with the block above, since that one needs the flag false. Its fallback
		// uses the credentials saved by saveAuthDetailsOnSuccess rather than the app's keys.
		if (isLoggedIn && accounts > 0)

		{
			try {
				account.setRegistration(true);
				mEditor.putBoolean(PREF_IS_LOGGED_IN, true).commit();
			} catch (Exception e) {
				mEditor.putBoolean(PREF_IS_LOGGED_IN, false).commit();
				doRegister(mPref.getString(PREF_USER_NAME, ""),
						mPref.getString(PREF_USER_PWD, ""),
						mPref.getString(PREF_SIPSERVER, ""));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts whatever activity handles this custom action. FLAG_ACTIVITY_NEW_TASK is required
	 * because the context is a service, not an activity.
	 */
	public void showCallActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("net.seldevan.mta.api.sip_call_action");
		service.startActivity(intent);
	}

	/*
	 * Get the initialized instance.
	 */
	public static SipApi getInstance(Context ctx) {
		// Ignores the context. Returns null until a constructor has run or after clearInstance.
		return api;
	}
	
	public static void clearInstance(){
		api = null;
	}

	public static SipApi getInstance() {
		return api;
	}

	/*
	 * Change to your desired codec settings.
	 */
	private void initCodecs() {
		// Matching is by substring in order, and the first match wins. speex/16000 gets 242,
		// speex/8000 gets 241 and PCMU gets 240, while speex/32000, G722, iLBC and any id
		// containing mode=30 get 0. All other codecs keep their default priority.
		try {
			// codec priorities are 0..255, higher is higher priority
			CodecInfoVector codecs = MyApp.ep.codecEnum();
			for (int i = 0; i < codecs.size(); i++) {
				CodecInfo cInfo = codecs.get(i);
				String codec = cInfo.getCodecId().toString();
			if (codec.contains("PCMU/8000/1")) {
					cInfo.setPriority((short) (240));
				} else if (codec.contains("speex/8000")) {
					cInfo.setPriority((short) (241));
				} else if (codec.contains("speex/16000")) {
					cInfo.setPriority((short) (242));
				} else if (codec.contains("speex/32000")) {
					cInfo.setPriority((short) (0));
				} else if (codec.contains("G722/8000")) {
					cInfo.setPriority((short) (0));
				} else if (codec.contains("iLBC/8000")) {
					cInfo.setPriority((short) (0));
				} else if (codec.contains("mode=30")) {
					cInfo.setPriority((short) (0));
				}
				Log.e(TAG, "cInfo getCodecId ==== " + cInfo.getCodecId());
				Log.e(TAG, "cInfo getPriority ==== " + cInfo.getPriority());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(android.os.Message m) {
		// A what of 0 shuts down: the stack is deinitialized, garbage collection is requested and
		// the process is killed, so nothing after this runs.
		if (m.what == 0) {
			app.deinit();
			Runtime.getRuntime().gc();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (m.what == MSG_TYPE.CALL_STATE) {
			CallInfo ci = (CallInfo) m.obj;
			service.onCallState(ci, null);
			// onCallState gets a null log for every state. States before CONFIRMED only record the
			// direction in CALLTYPE: UAS means incoming, anything else outgoing.
			if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
					.swigValue()) {
				// 0 for incoming, 2 for outgoing
				service.CALLTYPE = (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS)? 0 : 2;
			} else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
					.swigValue()) {
				if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
				{
					service.mediaManager.stopRing();
				} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
					// The log type depends first on direction, then on the last status code. Every
					// outgoing call is logged as outgoing. For an incoming call, 487 means the
					// caller cancelled, so missed; 603 or 200 log as incoming; anything else
					// counts as outgoing. An incoming call abandoned while ringing ends with 487
					// and becomes a missed entry.
					int lsc = ci.getLastStatusCode().swigValue();
					if(service.CALLTYPE == 2){
						callType = CallLog.OUTGOING_TYPE;
					} else if (lsc == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED.swigValue()) {
						callType = CallLog.MISSED_TYPE; // cancelled before answer: missed call
					} else if (lsc == pjsip_status_code.PJSIP_SC_DECLINE.swigValue() || lsc == pjsip_status_code.PJSIP_SC_OK.swigValue()) {
						callType = CallLog.INCOMING_TYPE;  // incoming call answered or declined
					} else {
						callType = CallLog.OUTGOING_TYPE; // unknown cases
					}
					// The service sees DISCONNECTED twice: once above with no log, and again here
					// with a log built from the user part of the remote URI.
					CallLog callLog = new CallLog();
					callLog.setCallId(ci.getId());
					callLog.setContactNo(MtaUtils.getNameFromStringURI(ci.getRemoteUri()));
					callLog.setCallType(callType);
					callLog.setCallDate(0);
					service.onCallState(ci, callLog);
					service.mediaManager.stopRing();
					// Resets CALLTYPE so the next call counts as incoming unless an early state
					// marks it outgoing.
					service.CALLTYPE = 0;
					Log.d(TAG, "Call disconnected");
				}
			}
			
		} else if (m.what == MSG_TYPE.CALL_MEDIA_STATE) {
			 service.onCallMediaState();
		} else if (m.what == MSG_TYPE.BUDDY_STATE) {
			/*
			 * Buddy's state has changed.
			 */
			MyBuddy buddy = (MyBuddy) m.obj;
			// The status column is updated only when the local rows match the account's buddy list
			// one to one, since idx indexes both lists.
			int idx = account.buddyList.indexOf(buddy);
			if (idx >= 0) {
				if (account.buddyList.size() == buddyList.size()) {
					Map<String, String> status_entry = buddyList.get(idx);
					String status_text = buddy.getStatusText();
					status_entry.put("status", status_text);
					buddyListAdapter.notifyDataSetChanged();

					// Update call status
					notifyCallState(currentCall);
				}
			}
		} else if (m.what == MSG_TYPE.REG_STATE) {
			Log.i(TAG, "REG_STATE === "+MSG_TYPE.REG_STATE);
			// notifyRegState sends text such as "Registration successful" or "Registration failed:
			// reason". Only that exact success string maps to 200 and Online, so a successful
			// unregistration also reports Offline.
			String msg_str = (String) m.obj;
			lastRegStatus = msg_str;
			int statusCode = 0;
			if(lastRegStatus.equals("Registration successful")){
				statusCode = 200;
				lastRegStatus = "Online";
			} else {
				lastRegStatus = "Offline";
			}
			service.onRegState(lastRegStatus);
			// Stores the registered flag and broadcasts the text; the account id is always 0 here.
			onRegStateChanged(0, statusCode, lastRegStatus);

		} else if (m.what == MSG_TYPE.INCOMING_CALL) {
			/*
			 * Handle incoming call
			 */
			MyCall call = (MyCall) m.obj;
			CallOpParam prm = new CallOpParam();

			// Only one call at anytime
			if (currentCall != null) {
				// Only one call at a time: while currentCall is set, a new incoming call is
				// deleted without an answer.
				call.delete();
				return true;
			}

			service.mediaManager.startRing("" + call.getId());
			// Answers with 180 Ringing, not 200; the user's acceptance goes through answerCall
			// later. A failure to send the ringing answer is ignored, and the call still becomes
			// current.
			prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
			try {
				call.answer(prm);
			} catch (Exception e) {
			}
			currentCall = call;
			service.onInCommingCall();
			// CALLTYPE 0 marks the new call as incoming for the later state handling.
			service.CALLTYPE = 0;

		} else if (m.what == MSG_TYPE.SMS_RECEIVED) {
			OnInstantMessageParam prm = (OnInstantMessageParam) m.obj;
			// The message is stamped with the local receive time. The alert tone plays only if a
			// media manager exists, then the message goes to the service and out as a broadcast.
			long date = System.currentTimeMillis();
			
			String fromUri = prm.getFromUri();
			String fromStr = MtaUtils.getNameFromStringURI(fromUri);
			String bodyStr = prm.getMsgBody();
			String mimeStr = prm.getContentType();
			Message msg = new Message(fromStr, bodyStr, date, 1, mimeStr);
			if (service.mediaManager!=null) service.mediaManager.ringAlertTone();
			service.onSMSReceived(msg);
			service.broadCastSMSReceive(msg);

			try {
				System.out.println("From     : " + fromStr);
				System.out.println("Contact  : " + prm.getContactUri());
				System.out.println("Body     : " + bodyStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (m.what == MSG_TYPE.SMS_STATUS) {
			OnInstantMessageStatusParam prm = (OnInstantMessageStatusParam) m.obj;
			
			String toUri = prm.getToUri();
			Log.e(TAG, "toUri : "+toUri);
			String toStr = MtaUtils.getNameFromStringURI(toUri);
			Log.e(TAG, "toStr : "+toStr);
			String msgbody = prm.getMsgBody();
			Log.e(TAG, "msgbody : "+msgbody);
			// The report carries both the status code's enum name and its numeric value, together
			// with the local time.
			String statusCodeString = prm.getCode().toString();
			int statusCode = prm.getCode().swigValue();
			long date = System.currentTimeMillis();
			
			Message msg = new Message(toStr, msgbody, statusCode , statusCodeString, date, 0);
			service.onSentSMSStatus(msg);
		} else {
			// Returning false for unknown codes lets the Handler's own handleMessage process them.
			return false;
		}
		return true;
	}

	/**
	 * Re-enables registration on the existing account only when already logged in with the same
	 * last-saved user and password. Otherwise, or if that call throws, doRegister rewrites the
	 * config. The server argument is used only on the doRegister path.
	 */
	public void registerAccount(String username, String password, String server) {
		Log.i(TAG, "registerAccount " + isLoggedIn());
		if (isLoggedIn() && isSameUser(username, password)) {
			try {
				account.setRegistration(true);
				mEditor.putBoolean(PREF_IS_LOGGED_IN, true).commit();
			} catch (Exception e) {
				mEditor.putBoolean(PREF_IS_LOGGED_IN, false).commit();
				if(isSameUser(username, password)){
					Log.i(TAG, "registerAccount with same username" + isLoggedIn());
					doRegister( username,  password,  server);
				}
				e.printStackTrace();
			}
		} else {
			doRegister(username, password, server);
		}
	}
	
	
	/**
	 * Compares against the last saved credentials. logout does not clear these, so only the login
	 * flag stops a returning user from taking the short path.
	 */
	private boolean isSameUser(String username, String password) {
		boolean isSame = false;
		String usr = mPref.getString(PREF_LAST_USER_NAME, "");
		String pwd = mPref.getString(PREF_LAST_USER_PWD, "");
		if(usr.equals(username) && pwd.equals(password)){
			Log.i(TAG, "It is same user ");
			isSame = true;
		}
		return isSame;
	}

	/**
	 * Rewrites the shared accCfg for user@server. User 1001 with server pbx gives id sip:1001@pbx,
	 * registrar sip:pbx and the single outbound proxy sip:pbx;lr. Retry intervals and the
	 * registration timeout come from ConstantManager.
	 */
	private void doRegister(String username, String password, String server) {
		Log.e(TAG,"doRegister invoked");
		String acc_id = "sip:" + username + "@" + server;

		String registrar = "sip:" + server;
		String proxy = registrar + ";lr";

		accCfg.setIdUri(acc_id);
		
		accCfg.getRegConfig().setRegistrarUri(registrar);
		accCfg.getRegConfig().setFirstRetryIntervalSec(ConstantManager.FIRST_REG_RETRY_INTERVAL);
		accCfg.getRegConfig().setRetryIntervalSec(ConstantManager.REG_RETRY_INTERVAL);
		accCfg.getRegConfig().setTimeoutSec(ConstantManager.TIME_OUT_REG);
		AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
		creds.clear();
		// Digest credentials with realm "*" answer a challenge from any realm. An empty username
		// leaves the account with no credentials.
		if (username.length() != 0) {
			creds.add(new AuthCredInfo("Digest", "*", username, 0, password));
		}

		StringVector proxies = accCfg.getSipConfig().getProxies();
		proxies.clear();
		if (proxy.length() != 0) {
			proxies.add(proxy);
		}


		/* Enable ICE */
		accCfg.getNatConfig().setIceEnabled(true);
		
		// UDP keep-alive every 15 seconds.
		accCfg.getNatConfig().setUdpKaIntervalSec(15);

		// reset the status text
		lastRegStatus = "";
		try {
			// modify applies the config to the existing account, which then becomes the only entry
			// in app.accList. A failure here is only logged.
			account.modify(accCfg);
			app.accList.clear();
			app.accList.add(account);
		} catch (Exception e) {
			Log.e(TAG, "armeabi ========= " + e);
			e.printStackTrace();
		}

		// Runs whatever modify did; the registration outcome arrives later through notifyRegState.
		saveAuthDetailsOnSuccess(username, password);
	}

	/**
	 * Display name and phone number are both set to the username. The first commit writes the
	 * login flag at once; the strings follow in the second commit through the same editor.
	 */
	private void saveAuthDetailsOnSuccess(String username, String password) {
		mEditor.putBoolean(PREF_IS_LOGGED_IN, true).commit();
		mEditor.putString(PREF_DISPLAY_NAME, username);
		mEditor.putString(PREF_PHONE_NUMBER, username);
		mEditor.putString(PREF_USER_NAME, username);
		mEditor.putString(PREF_USER_PWD, password);
		mEditor.putString(PREF_LAST_USER_NAME, username);
		mEditor.putString(PREF_LAST_USER_PWD, password);
		mEditor.commit();
	}

	public void unRegister() {
		try {
			account.setRegistration(false);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Builds sip:number@server from the server saved by the key check, and does nothing while
	 * another call is current. If makeCall throws, the native call is deleted and currentCall
	 * stays null; on success the call screen opens.
	 */
	public void makeCall(String number) {
		String buddy_uri = "sip:" + number + "@" + mPref.getString(PREF_SIPSERVER, "");

		if (currentCall == null) {
			MyCall call = new MyCall(account, -1);
			CallOpParam prm = new CallOpParam(true);

			try {
				call.makeCall(buddy_uri, prm);
			} catch (Exception e) {
				call.delete();
				return;
			}

			currentCall = call;
			showCallActivity();
		}
	}

	/**
	 * Sends through a throwaway buddy with no presence subscription, which is created on the
	 * account, used for one message and then deleted. The delivery status comes back later through
	 * notifyInstantMessageStatus.
	 */
	public void sendInstantMessage(String number, String msgBody) {
		SendInstantMessageParam prm;
		BuddyConfig bCfg;

		String buddy_uri = "<sip:" + number + "@"
				+ mPref.getString(PREF_SIPSERVER, "") + ">";

		{
			// Create Buddy
			bCfg = new BuddyConfig();
			bCfg.setUri(buddy_uri);
			bCfg.setSubscribe(false);
			MyBuddy myBuddy = new MyBuddy(bCfg);

			// Send IM
			prm = new SendInstantMessageParam();
			prm.setContent(msgBody);
			try {
				myBuddy.create(account, bCfg);
				myBuddy.sendInstantMessage(prm);
				myBuddy.delete();
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyIncomingCall(MyCall call) {
		// Runs on the stack's thread and only posts; the work happens in handleMessage.
		android.os.Message m = android.os.Message.obtain(handler, MSG_TYPE.INCOMING_CALL, call);
		m.sendToTarget();
	}

	@Override
	public void notifyRegState(pjsip_status_code code, String reason,
			int expiration) {
		// An expiration of 0 marks an unregistration. Any 2xx code counts as success: 200 / 100
		// gives 2, while 401 gives 4 and produces a failed text with the reason.
		String msg_str = "";
		Log.i(TAG, "======== notifyRegState ======== code === " + code);
		if (expiration == 0)
			msg_str += "Unregistration";
		else
			msg_str += "Registration";

		if (code.swigValue() / 100 == 2)
			msg_str += " successful";
		else
			msg_str += " failed: " + reason;

		android.os.Message m = android.os.Message.obtain(handler, MSG_TYPE.REG_STATE, msg_str);
		m.sendToTarget();
	}

	@Override
	public void notifyCallState(MyCall call) {
		// Ignores any call other than the current one, and drops the event if getInfo throws.
		if (currentCall == null || call.getId() != currentCall.getId())
			return;

		CallInfo ci = null;
		try {
			ci = call.getInfo();
		} catch (Exception e) {
			return;
		}
		android.os.Message m = android.os.Message.obtain(handler, MSG_TYPE.CALL_STATE, ci);
		m.sendToTarget();

		// currentCall is cleared here in the callback, before handleMessage processes the
		// DISCONNECTED snapshot it was just sent.
		if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			currentCall = null;
		}
	}

	@Override
	public void notifyCallMediaState(MyCall call) {
		// No payload is attached; the handler just calls onCallMediaState.
		android.os.Message m = android.os.Message.obtain(handler, MSG_TYPE.CALL_MEDIA_STATE,
				null);
		m.sendToTarget();
	}

	@Override
	public void notifyBuddyState(MyBuddy buddy) {
		android.os.Message m = android.os.Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy);
		m.sendToTarget();
	}

	@Override
	public void notifyIncomingSMS(OnInstantMessageParam prm) {
		android.os.Message m = android.os.Message.obtain(handler, MSG_TYPE.SMS_RECEIVED, prm);
		m.sendToTarget();
	}

	@Override
	public void notifyInstantMessageStatus(OnInstantMessageStatusParam prm) {
		android.os.Message m = android.os.Message.obtain(handler, MSG_TYPE.SMS_STATUS, prm);
		m.sendToTarget();
	}

	/**
	 * Reflects the stored flag set when credentials are saved, not actual registration; isOnline
	 * reports registration.
	 */
	public boolean isLoggedIn() {
		return mPref.getBoolean(PREF_IS_LOGGED_IN, false);
	}

	/**
	 * Puts the current call on hold with default call options.
	 */
	public void holdCall() {
		CallOpParam prm = new CallOpParam(true);
		try {
			currentCall.setHold(prm);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Resumes by sending a re-INVITE with option flag 1 rather than by calling setHold again.
	 */
	public void unHoldCall() {
		CallOpParam prm = new CallOpParam(true);
		prm.getOpt().setFlag(1);
		try {
			currentCall.reinvite(prm);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * AudioManager.setMicrophoneMute acts on the device microphone. muted is updated only when the
	 * manager exists.
	 */
	public boolean setMute(boolean onOff) {
		if (service.mediaManager != null
				&& service.mediaManager.audioManager != null) {
			service.mediaManager.audioManager.setMicrophoneMute(onOff);
			muted = onOff;
			return true;
		} else {
			Log.e(TAG, "mediamanager or audio manager "+ service.mediaManager);
			return false;
		}
	}

	/**
	 * Returns false without changing routing when no media or audio manager is available.
	 */
	public boolean setSpeaker(boolean onOrOff) {
		if (service.mediaManager != null
				&& service.mediaManager.audioManager != null) {
			service.mediaManager.audioManager.setSpeakerphoneOn(onOrOff);
		} else {
			Log.e(TAG, "mediamanager or audio manager "+ service.mediaManager);
			return false;
		}
		return true;
	}

	public void hangUp() {
		if (currentCall != null) {
			CallOpParam prm = new CallOpParam();
			// Ends the call with 603 Decline. currentCall is cleared later by the DISCONNECTED
			// callback, not here.
			prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
			try {
				currentCall.hangup(prm);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public void dialDtmf(String digits) {
		try {
			currentCall.dialDtmf(digits);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Sends 200 OK to the call that handleMessage left ringing with 180.
	 */
	public void answerCall() {
		CallOpParam prm = new CallOpParam();
		prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
		try {
			currentCall.answer(prm);
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	/**
	 * Returns null when getInfo throws.
	 */
	public CallInfo getCurrentCallInfo() {
		try {
			return currentCall.getInfo();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Returns the SIP server found by the key check, or an empty string on null input or failure.
	 * Once a key is verified in this process, later calls return the cached server without
	 * contacting the API.
	 */
	public String configAPIKey(String apiServer, String apiKey) {

		// This local shadows the static field, which is why the already-configured branch uses
		// SipApi.sipServer.
		String sipServer = "";
		if (apiKey == null || apiServer == null) {
			Log.e(TAG,"Wrong_Credentails");
		} else if (isApiKey) {
			Log.e(TAG,"KEY ALREADY CONFIGURED");
			return SipApi.sipServer;
		} else {

			restURL = apiServer;
			sipServer = verifyApiKey(restURL, apiKey);
		}
		return sipServer;
	}

	/**
	 * The order matters. Without a verified key it returns Key_Not_Configured before looking at
	 * credentials. Null or blank credentials broadcast Offline with status 400 and return
	 * Wrong_Credentails.
	 */
	public MtaStatus login(String username, String password) {

		if (!isApiKey) {
			return getMtaStatus();
		} else if (username == null || password == null
				|| username.trim().isEmpty() || password.trim().isEmpty()) {
			if (service != null) {
				onRegStateChanged(1, 400, "Offline");

			}
			return MtaStatus.Wrong_Credentails;
		} else {
			return verifyLogin(username, password);
		}

	}

	/**
	 * Success means registration was started, not confirmed; the result arrives later through
	 * notifyRegState.
	 */
	private MtaStatus verifyLogin(String user, String password) {
		try {

			registerAccount(user, password, sipServer);

			return MtaStatus.Success;

		} catch (Exception e) {
			e.printStackTrace();
			return MtaStatus.Server_Busy;
		}

	}

	/**
	 * Sends GET apiServer/uconnect/api/check?apiKey=key with 20-second connect and read timeouts,
	 * and reads sipServer from the JSON reply. The server is saved to preferences and the key flag
	 * is set. A network error, parse error or missing field returns empty and leaves the flag
	 * unchanged. The request blocks the caller, so it cannot run on Android's main thread.
	 */
	private String verifyApiKey(String apiServer, String Key) {
		try {

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(apiServer+ "/uconnect/api/check?apiKey=" + Key);

			HttpResponse response = httpclient.execute(httpGet);

			String responseString = EntityUtils.toString(response.getEntity());

			if (responseString == null) {
				Log.e(TAG,"Wrong key");
				return "";
			} else {
				JSONObject json = (JSONObject) new JSONTokener(responseString).nextValue();
				sipServer = json.getString("sipServer").trim();
				
				mPref.edit().putString(PREF_SIPSERVER, sipServer).commit();
				if (sipServer != null) {
					isApiKey = true;
					return sipServer;
				} else {
					Log.e(TAG,"Authentication_Failed");
					return "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"Server_Busy");
			return "";
		}

	}

	/**
	 * Returns the saved username only while the login flag is set.
	 */
	public String getPhoneNumber() {

		if (isLoggedIn()) {
			return mPref.getString(PREF_PHONE_NUMBER, null);
		} else {
			Log.i(TAG,"MtaAPI user not logged");
			return null;
		}
	}

	/**
	 * The server saved by the last successful key check; logout leaves it stored.
	 */
	public String getSipServer() {
		return mPref.getString(PREF_SIPSERVER, null);
	}

	public String getDisplayName() {

		if (isLoggedIn()) {
			return mPref.getString(PREF_DISPLAY_NAME, null);
		} else {
			Log.i(TAG,"MtaAPI user not logged");
			return null;
		}
	}

	/**
	 * Clears the stored identity and login flag but keeps the last-user entries and the SIP
	 * server. It then releases service resources, clears the key flag so login needs a fresh key
	 * check, unregisters and stops the service.
	 */
	public MtaStatus logout() {
		Log.d(TAG," MtaAPI STOP ");
		SharedPreferences.Editor edit = mPref.edit();
		edit.putString(PREF_DISPLAY_NAME, null);
		edit.putString(PREF_PHONE_NUMBER, null);
		edit.putString(PREF_USER_NAME, null);
		edit.putString(PREF_USER_PWD, null);
		edit.putBoolean(PREF_IS_LOGGED_IN, false);
		edit.commit();
		service.releaseResources();
		isApiKey = false;
		unRegister();
		service.stopSelf();
		return MtaStatus.Success;
	}

	/**
	 * Stores whether statusCode is exactly 200 as the registered flag that isOnline reads, then
	 * broadcasts the text under REG_STATUS_KEY.
	 */
	public void onRegStateChanged(int accId, int statusCode, String statusText) {
		boolean statusOk = (statusCode == 200);
		Log.i(TAG,"Registration updated"+ statusOk);
		// Loads preferences again if they are not yet set, so the method also works when called
		// before they are available.
		if (mPref==null) mPref = PreferenceManager.getDefaultSharedPreferences(service);
		mPref.edit().putBoolean(PREF_IS_REGISTERED, statusOk).commit();
		if (service!= null) {
			Intent i = new Intent("net.seldevan.mta.service.broadcast.registration_status");
			i.putExtra("REG_STATUS_KEY", statusText);
			service.sendBroadcast(i);
		}
	}

	/**
	 * Reached from login only when no key is verified, so it returns Key_Not_Configured there.
	 */
	private MtaStatus getMtaStatus() {
		if (!isApiKey) {
			return MtaStatus.Key_Not_Configured;
		}
		return MtaStatus.UseNotLogged;
	}

	/**
	 * True only after a registration report with status 200, as stored by onRegStateChanged.
	 */
	public boolean isOnline() {
		return isRegStatusOK();
	}

	private boolean isRegStatusOK() {
		return mPref.getBoolean(PREF_IS_REGISTERED, false);
	}
}
