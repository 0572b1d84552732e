/*
 * Handles the callbacks that the UCService base class raises for SIP calls, registration and SMS,
 * and turns them into screens, notifications and database rows. An incoming call is rejected or
 * shown according to per-PIN settings kept as a JSON array in the default SharedPreferences. When
 * a call reaches DISCONNECTED, its log is saved to CallLogDB, and then either a missed-call
 * notification is posted or an open history screen is refreshed. Received and sent messages are
 * written to SMSLogDB, and a received message then goes to an open chat or to a notification. The
 * service reaches screens through their static getInstance() accessors and reuses fixed
 * notification ids 0, 1 and 3, so each new notification replaces the one before it.
 */
package com.talrenex.api.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talrenex.R;
import com.talrenex.model.UserSettings;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.logs.CallHistoryActivity;
import com.talrenex.ui.logs.CallLogDB;
import com.talrenex.ui.logs.SMSLogDB;
import com.talrenex.ui.messages.MessagesFragment;
import com.talrenex.ui.messages.SendMessage;
import com.talrenex.ui.viewpager.LoginActivity;
import com.talrenex.utils.MTAConstants;
import com.talrenex.utils.MTAUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.seldevan.mta.api.CallLog;
import net.seldevan.mta.api.Message;
import net.seldevan.mta.api.SipApi;
import net.seldevan.mta.service.UCService;
import net.seldevan.mta.utils.ConstantManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;

public class UCServiceApi extends UCService {
	private static final String TAG = "UCServiceApi";

	@Override
	public void onInCommingCall() {
		// If no active PIN is stored, the method does nothing: the call is neither hung up nor
		// shown.
		SharedPreferences mPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String activepin = mPref.getString(
				getString(R.string.pref_active_pin_key), null);

		JSONArray ja = null;
		UserSettings userSettings;

		SipApi api = SipApi.getInstance();
		if (activepin != null) {
			try {
				// The stored value is four booleans in UserSettings constructor order, and it
				// defaults to all true when missing. Of the four, only isReceiveCalls() is checked
				// here.
				ja = new JSONArray(mPref.getString(activepin,
						"[true, true, true, true]"));
				userSettings = new UserSettings(ja.getBoolean(0),
						ja.getBoolean(1), ja.getBoolean(2), ja.getBoolean(3));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(" JSONException ", " " + e);
				// If the JSONArray constructor throws, ja stays null and the call is shown. If
				// only getBoolean throws, ja is set but the settings fall back to all true, so the
				// call is also shown.
				userSettings = new UserSettings(true, true, true, true);
			}
			// The call is hung up only when parsing produced an array, the SipApi exists and
			// receiving calls is off.
			if (ja != null && api != null && !userSettings.isReceiveCalls()) {
				api.hangUp();
			} else {
				showCallActivity();
			}
		}

	}

	@Override
	public void onCallState(final CallInfo ci, CallLog callLog) {
		// The open call screen gets every state change before any other handling.
		if (IncomingCallActivity.getInstance() != null) {
			IncomingCallActivity.getInstance().updateCallState(ci);
		}

		// States are ordered by their SWIG integer values, so every state before CONFIRMED counts
		// as ringing and is only logged.
		if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
				.swigValue()) {
			// Ringing
			Log.d(TAG, "Acquire wake up lock");			
		} else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
				.swigValue()) {
			// A log is saved only when the call ends in DISCONNECTED and a CallLog was supplied.
			if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
				if (callLog != null) {
					saveCallLog(callLog);
				}
			}
		}

	}

	@Override
	public void onCallMediaState() {
	}

	@Override
	public void onRegState(String regStatus) {
		sendRegistratioNotification(regStatus);
	}

	public void showCallActivity() {
		Intent intent = new Intent(this, IncomingCallActivity.class);
		// NEW_TASK is needed because the activity is started from a service context rather than
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(ConstantManager.SIP_CALL_ACTION);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void sendRegistratioNotification(String status) {
		SipApi api = SipApi.getInstance(getApplicationContext());
		// Nothing is posted while logged out, and any existing registration notification is left
		// as it is.
		if (api != null && api.isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
					0);

			// build notification
			Notification noti = new NotificationCompat.Builder(this)
					.setContentTitle("MyTravelApp").setContentText(status)
					.setSmallIcon(R.drawable.app_notify)
					.setContentIntent(pIntent).getNotification();

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// FLAG_NO_CLEAR keeps the notification from being dismissed with the others. The fixed
			// id 3 makes each status update replace the previous one.
			noti.flags |= Notification.FLAG_NO_CLEAR;
			int notificationId = 3;
			notificationManager.notify(notificationId, noti);
		}

	}

	// ===================== Call Log ===============================
	private void saveCallLog(CallLog callLog) {
		CallLogDB recdb = new CallLogDB(this);
		// open() returns the instance used for the insert and the close that follow.
		recdb = recdb.open();
		try {
			String phNumber = callLog.getContactNo();
			int callType = callLog.getCallType();
			Long callDate = callLog.getCallDate();

			Calendar cal = Calendar.getInstance();
			// A call date of 0 is treated as unknown and replaced by the current time.
			if (callDate == 0) {
				cal.setTimeInMillis(System.currentTimeMillis());
			} else {
				cal.setTimeInMillis(callDate);
			}

			SimpleDateFormat sdfSource = new SimpleDateFormat(
					"MM/dd/yy hh:mm a");

			String callDayTime = sdfSource.format(cal.getTime());

			ContentValues cv = new ContentValues();
			cv.put("number", phNumber);
			cv.put("type", callType);
			// The date is stored as text formatted as month/day/two-digit year and 12-hour time
			// with an AM/PM marker, not as epoch milliseconds.
			cv.put("date", callDayTime);
			recdb.insertValues(MTAConstants.CALL_TABLE_NAME, cv);

			// call type 3 is a missed call
			if (CallLog.MISSED_TYPE == callLog.getCallType() && !MTAUtils.isMissedCall()) {
				missedCallNotification(phNumber);

			} else {
				CallHistoryActivity instance = CallHistoryActivity
						.getInstance();
				if (instance != null) {
					instance.updateView();
				}
			}

		} catch (Exception e) {
			recdb.close();
			e.printStackTrace();
		}
		recdb.close();
	}

	private void missedCallNotification(String phNum) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.close_notify)
				.setContentTitle("Missed Call")
				.setContentText("Number : " + phNum).setAutoCancel(true);
		// Tapping opens the call history. Reusing id 0 means each new missed call replaces the
		// earlier notification.
		Intent intent = new Intent(this, CallHistoryActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(pi);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mBuilder.build());
	}

	// ===========================SMS
	@Override
	public void onSMSReceived(Message msg) {
		SipApi api = SipApi.getInstance();
		// While logged out, incoming messages are dropped: they are neither stored nor notified.
		if (api != null && api.isLoggedIn()) {
			// Passing an empty "sent" value makes insertSMS record the sender's number as a
			// received message.
			insertSMS(msg, "", msg.getFrom());
			// ======== Update Message Fragment
			if (MTAUtils.isNotified()) {
				MessagesFragment instance = MessagesFragment.getInstance();
				if (instance != null) {
					Log.i(TAG, " Message Fragment View Updated! ");
					instance.updateView();
				}

			}

			// The message goes straight to the chat only when a chat is open and that chat is with
			// the sender. Otherwise a notification is posted.
			if (MTAUtils.isAnyChatOpen() && MTAUtils.isChatOpen(msg.getFrom())) {
				SendMessage.onMessageReceived(msg);
			} else {
				notifiedMessage(msg);

			}
		}
	}

	@Override
	public void onSentSMSStatus(Message msg) {
		Log.i(TAG, "on sms status changed...");
		// A non-empty "sent" value makes insertSMS record the recipient's number as a sent
		// message.
		insertSMS(msg, msg.getTo(), "");

		SendMessage msgInstance = SendMessage.getInstance();
		if (msgInstance != null) {
			msgInstance.updateBalance();
		}
	}

	private void notifiedMessage(Message msg) {

		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = mPref.edit();
		// The sender's number is saved under the cont_num preference key before the notification
		// that opens SendMessage is posted.
		e.putString(getString(R.string.cont_num), msg.getFrom());
		e.commit();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.msg_icon)
				.setContentTitle("Notification!")
				.setContentText("Text: " + msg.getMsg()).setAutoCancel(true);
		Intent intent = new Intent(this, SendMessage.class);

		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(pi);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 keeps a single message notification, and each new message replaces its text.
		mNotificationManager.notify(1, mBuilder.build());
	}

	private void insertSMS(Message msg, String sent, String recv) {
		SMSLogDB smsdb = new SMSLogDB(this);
		smsdb.open();
		// These are the SMS table's column names used in the insert below.
		String SMS_NUMBER = "sms_number", SMS_MSG = "sms_msg", SMS_DATE = "sms_date", SMS_STATUS_CODE = "sms_status_code", SMS_SEND_RECEIVE = "sms_send_receive";

		try {
			Calendar cal = Calendar.getInstance();
			// Messages keep only day/month/year, so time-of-day ordering cannot be recovered from
			// the stored date.
			cal.setTimeInMillis(msg.getDate());
			SimpleDateFormat sdfSource = new SimpleDateFormat("dd/MM/yyyy");

			String callDayTime = sdfSource.format(cal.getTime());

			ContentValues cv = new ContentValues();
			// Direction depends only on which argument is empty. When both are empty, the row is
			// stored as received with an empty number.
			if (!sent.equalsIgnoreCase("")) {

				cv.put(SMS_NUMBER, sent);
				cv.put(SMS_SEND_RECEIVE, MTAConstants.SEND_MESG_FLAG);
				Log.i(" Sent", " To :" + sent + " From" + recv);
			} else {
				cv.put(SMS_NUMBER, recv);
				cv.put(SMS_SEND_RECEIVE, MTAConstants.RECEIVE_MSG_FLAG);
				Log.i("Recv", "From" + recv + "To " + sent);
			}
			// Drops everything up to the first "]" plus the one character after it. For example,
			// "[x] hi" is stored as "hi", and a text ending in "]" is stored with nothing after it.
			if (msg.getMsg().contains("]")) {
				String m = msg.getMsg().substring(Math.min(msg.getMsg().indexOf("]") + 2,
						msg.getMsg().length()), msg.getMsg().length());
				cv.put(SMS_MSG, m);
			} else {
				cv.put(SMS_MSG, msg.getMsg());
			}
			cv.put(SMS_DATE, callDayTime);
			// The status code from the Message is stored as given.
			cv.put(SMS_STATUS_CODE, msg.getStatusCode());
			smsdb.insertValues(MTAConstants.SMS_TABLE_NAME, cv);

		} catch (Exception e) {
			smsdb.close();
			e.printStackTrace();
		}
		smsdb.close();
	}

}
