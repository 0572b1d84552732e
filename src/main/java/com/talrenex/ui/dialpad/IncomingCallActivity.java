/*
 * Drives the SIP call screen for both incoming and outgoing calls. It redraws itself from pjsua2
 * CallInfo updates that arrive through handleMessage or that were kept from earlier. Those
 * updates, together with a status broadcast, choose between the ringing and in-call layouts, post
 * an ongoing notification, run the call timer and finish the activity when the call ends. Button
 * presses go to the SipApi singleton: answer, hang up, hold, speaker, mute and DTMF digits. Each
 * toggle button keeps its on/off state in its content description as the text "ON" or "OFF". A
 * static proximity-sensor helper blanks the content of every activity registered with it while
 * something is near the sensor.
 */
package com.talrenex.ui.dialpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.contacts.QuickContactImage;

import java.util.HashSet;
import java.util.Set;

import net.seldevan.mta.api.SipApi;
import net.seldevan.mta.utils.ConstantManager;
import net.seldevan.mta.utils.MtaUtils;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;

/**
 * Handler.Callback lets handleMessage receive SipApi message types, and View.OnClickListener
 * serves the dialpad keys and the in-call toggles through one onClick switch.
 */
public class IncomingCallActivity extends Activity implements Handler.Callback,
		View.OnClickListener {

	private static final String TAG = "IncomingCallActivity";
	private LinearLayout ans_layout;

	/**
	 * Set in onCreate and cleared in updateCallState when the call disconnects, so getInstance can
	 * return null or an activity that is already finishing.
	 */
	private static IncomingCallActivity instance;
	/**
	 * Static so it outlives a single activity instance: onCreate redraws from it when SipApi has
	 * no current call.
	 */
	private static CallInfo lastCallInfo;
	private ImageView call;
	private LinearLayout end_call, declainLayout;
	private TextView name;
	private ImageView zero, one, two, three, four, five, six, seven, eight,
			nine, star, hash;
	private EditText number;
	private NotificationManager mNotificationManager;
	/**
	 * One fixed id, so each notify replaces the previous call notification and a single cancel
	 * removes it.
	 */
	public static final int NOTIFICATION_ID = 100;
	Chronometer time;
	private int callId;
	private FrameLayout image;
	private LinearLayout speaker, mute, keypad;
	private ImageView pause;
	private ImageView speaker_img, mute_img, keypad_img, spkIndicator,
			muteIndicater, keypad_ind;
	PowerManager pm;
	PowerManager.WakeLock wl;
	private LinearLayout imageLayout, dialpadLayout;
	private LinearLayout in_call_layout;
	private LinearLayout out_call_layout;
	AudioManager audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.incoming_call);

		instance = this;
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A full wake lock that turns the screen on when acquired and keeps it on briefly after
		// release. Because it is not reference counted, one release frees it however many times it
		// was acquired.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "MyPowerLock");
		wl.setReferenceCounted(false);
		// Runs after setContentView because simulateProximitySensorNearby takes the first child of
		// android.R.id.content.
		startProximitySensorForActivity(this);

		speaker = (LinearLayout) findViewById(R.id.spk_btn);
		speaker_img = (ImageView) findViewById(R.id.spk_img);
		spkIndicator = (ImageView) findViewById(R.id.spk_indicater);
		mute_img = (ImageView) findViewById(R.id.mute_img);
		mute = (LinearLayout) findViewById(R.id.mute_btn);
		muteIndicater = (ImageView) findViewById(R.id.mute_indicater);
		keypad = (LinearLayout) findViewById(R.id.keypad_btn);
		keypad_img = (ImageView) findViewById(R.id.keypad_img);
		keypad_ind = (ImageView) findViewById(R.id.keypad_indicater);

		pause = (ImageView) findViewById(R.id.pau_res);
		name = (TextView) findViewById(R.id.call_number);
		ans_layout = (LinearLayout) findViewById(R.id.incoming_answer_layout);
		end_call = (LinearLayout) findViewById(R.id.end_call_layout);
		declainLayout = (LinearLayout) findViewById(R.id.declain_call_layout);
		time = (Chronometer) findViewById(R.id.time);
		imageLayout = (LinearLayout) findViewById(R.id.contact_image);
		dialpadLayout = (LinearLayout) findViewById(R.id.call_dialpad);
		image = (FrameLayout) findViewById(R.id.cont_photo);

		in_call_layout = (LinearLayout) findViewById(R.id.incoming_call_layout);
		out_call_layout = (LinearLayout) findViewById(R.id.outgoing_call_layout);
		// The watcher re-formats whatever number text is set on the name view, so updateCallState
		// later reads the number back in its formatted form.
		PhoneNumberFormattingTextWatcher digitFormater = new PhoneNumberFormattingTextWatcher();
		name.addTextChangedListener(digitFormater);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// The lock is only taken when the screen is off, so a screen that is already on is left to
		// its normal timeout.
		acquireScreenLock();
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Answering hides the answer button and relabels the decline button "End". If
		// SipApi.getInstance returns null, the click does nothing.
		ans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SipApi api = SipApi.getInstance();
				if (api != null) {

					api.answerCall();
					ans_layout.setVisibility(View.GONE);
					((TextView) findViewById(R.id.declain_view_text))
							.setText("End");
				}

			}
		});
		// Only cancels the notification and hangs up. The screen itself closes later, when the
		// disconnect arrives through the broadcast or through updateCallState.
		end_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNotificationManager.cancel(NOTIFICATION_ID);
				Log.i(TAG, "Cancel Notification Id:  "
						+ NOTIFICATION_ID);

				SipApi api = SipApi.getInstance();
				if (api != null) {
					api.hangUp();
				}
			}
		});

		// Unlike end_call, this also drops the wake lock right away, so a declined ringing call no
		// longer keeps the screen on.
		declainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNotificationManager.cancel(NOTIFICATION_ID);
				Log.i(TAG, "Cancel Notification Id:  "
						+ NOTIFICATION_ID);
				releaseLock();
				SipApi api = SipApi.getInstance();
				if (api != null) {
					api.hangUp();
				}
			}
		});

		this.number = (EditText) this.findViewById(R.id.call_numer_edittext);
		this.zero = (ImageView) this.findViewById(R.id.call_zero_btn);
		this.one = (ImageView) this.findViewById(R.id.call_one_btn);
		this.two = (ImageView) this.findViewById(R.id.call_two_btn);
		this.three = (ImageView) this.findViewById(R.id.call_three_btn);
		this.four = (ImageView) this.findViewById(R.id.call_four_btn);
		this.five = (ImageView) this.findViewById(R.id.call_five_btn);
		this.six = (ImageView) this.findViewById(R.id.call_six_btn);
		this.seven = (ImageView) this.findViewById(R.id.call_seven_btn);
		this.eight = (ImageView) this.findViewById(R.id.call_eight_btn);
		this.nine = (ImageView) this.findViewById(R.id.call_nine_btn);
		this.star = (ImageView) this.findViewById(R.id.call_star_btn);
		this.hash = (ImageView) this.findViewById(R.id.call_hash_btn);

		final LinearLayout incommingView = (LinearLayout) this
				.findViewById(R.id.incommingcallview);
		ViewTreeObserver vto = incommingView.getViewTreeObserver();
		// The listener removes itself on its first call, so the view size is logged once. The
		// removal method was renamed at API 16, which is why the branch is chosen by SDK level.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					incommingView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					incommingView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}


				Log.i(TAG,
						"screen w:" + incommingView.getWidth() + " screen h:"
								+ incommingView.getHeight());

			}
		});

		this.number.setOnClickListener(this);
		this.zero.setOnClickListener(this);
		this.one.setOnClickListener(this);
		this.two.setOnClickListener(this);
		this.three.setOnClickListener(this);
		this.four.setOnClickListener(this);
		this.five.setOnClickListener(this);
		this.six.setOnClickListener(this);
		this.seven.setOnClickListener(this);
		this.eight.setOnClickListener(this);
		this.nine.setOnClickListener(this);
		this.star.setOnClickListener(this);
		this.hash.setOnClickListener(this);
		this.speaker.setOnClickListener(this);
		this.mute.setOnClickListener(this);
		this.keypad.setOnClickListener(this);
		this.pause.setOnClickListener(this);

		// Registered here, so that onDestroy unregisters it also when updateCallState finishes
		// this activity before onResume.
		registerReceiver(callStutusBroadCastReceiver, new IntentFilter(
				"net.seldevan.mta.service.broadcast.call_status"));
		Log.i(TAG, "Register BroadcastReceiver");

		// With a current call, lastCallInfo is refreshed from it. Otherwise the static value kept
		// from an earlier state message, if any, is redrawn.
		if (SipApi.currentCall != null) {
			lastCallInfo = SipApi.getInstance().getCurrentCallInfo();
			updateCallState(lastCallInfo);
		} else if (lastCallInfo != null)
			updateCallState(lastCallInfo);

	}

	/**
	 * pm.isScreenOn is checked first, so acquiring is skipped while the screen is already on.
	 */
	public void acquireScreenLock() {
		boolean isScreenOn = pm.isScreenOn();
		if (isScreenOn == false) {
			wl.acquire();
		}
	}

	/**
	 * The isHeld check makes repeated calls from decline, the broadcast receiver and onDestroy
	 * harmless.
	 */
	public void releaseLock() {
		if (wl.isHeld()) {
			wl.release();
		}
	}

	@Override
	public void onClick(View v) {
		// The digit cases go through insertDigit, which checks api for null. The hold, speaker and
		// mute cases call api directly.
		SipApi api = SipApi.getInstance();
		switch (v.getId()) {
		case R.id.call_one_btn:
			insertDigit("1");
			break;

		case R.id.call_two_btn:
			insertDigit("2");
			break;

		case R.id.call_three_btn:
			insertDigit("3");
			break;

		case R.id.call_four_btn:
			insertDigit("4");
			break;

		case R.id.call_five_btn:
			insertDigit("5");
			break;

		case R.id.call_six_btn:
			insertDigit("6");
			break;

		case R.id.call_seven_btn:
			insertDigit("7");
			break;

		case R.id.call_eight_btn:
			insertDigit("8");
			break;

		case R.id.call_nine_btn:
			insertDigit("9");
			break;

		case R.id.call_star_btn:
			insertDigit("*");
			break;

		case R.id.call_zero_btn:
			insertDigit("0");
			break;

		case R.id.call_hash_btn:
			insertDigit("#");
			break;
		case R.id.pau_res:
			// "OFF" means the call is not on hold. The icon is decoded to the button's current
			// size and changes whatever the hold request does.
			if (pause.getContentDescription().equals("OFF")) {
				pause.setContentDescription("ON");

				api.holdCall();
				pause.setImageDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.ic_incall_play,pause.getWidth(),pause.getHeight()));
			} else {
				api.unHoldCall();
				pause.setContentDescription("OFF");
				pause.setImageDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.ic_incall_pause,pause.getWidth(),pause.getHeight()));
			}

			break;
		case R.id.spk_btn:
			// The icon and description change only when setSpeaker returns true, so a failed
			// switch leaves the button showing the old state.
			if (speaker_img.getContentDescription().equals("OFF")) {
				boolean res = api.setSpeaker(true);
				if (res == true) {
					speaker_img.setContentDescription("ON");
					speaker_img.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_incal_speaker_off));
					spkIndicator
							.setBackgroundResource(R.drawable.ic_indicator_on);
				}
			} else {
				boolean res = api.setSpeaker(false);
				if (res == true) {
					speaker_img.setContentDescription("OFF");
					speaker_img.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_incal_speaker_on));
					spkIndicator
							.setBackgroundResource(R.drawable.ic_indicator_off);

				}
			}

			break;
		case R.id.mute_btn:
			// Same rule as the speaker: the UI follows only a successful setMute.
			if (mute_img.getContentDescription().equals("OFF")) {

				boolean res = api.setMute(true);
				if (res == true) {
					mute_img.setContentDescription("ON");
					mute_img.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_incal_mute_off));

					muteIndicater
							.setBackgroundResource(R.drawable.ic_indicator_on);
				}
			} else {
				boolean res = api.setMute(false);
				if (res == true) {
					mute_img.setContentDescription("OFF");
					mute_img.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_incal_mute_on));
					muteIndicater
							.setBackgroundResource(R.drawable.ic_indicator_off);
				}

			}
			break;
		case R.id.keypad_btn:

			// Only swaps the contact picture panel for the dialpad and back. No call state
			// changes.
			if (keypad_img.getContentDescription().equals("OFF")) {
				keypad_img.setContentDescription("ON");
				keypad_img
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_in_call_touch_dialpad_close));
				keypad_ind.setBackgroundResource(R.drawable.ic_indicator_on);
				imageLayout.setVisibility(View.GONE);
				dialpadLayout.setVisibility(View.VISIBLE);

			} else {
				keypad_img.setContentDescription("OFF");
				keypad_img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_in_call_touch_dialpad));
				keypad_ind.setBackgroundResource(R.drawable.ic_indicator_off);
				imageLayout.setVisibility(View.VISIBLE);
				dialpadLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * A missing CALL_STATUS_KEY reads as -1. A disconnect stops the timer, drops the wake lock and
	 * finishes. A connect restarts the timer from zero.
	 */
	private BroadcastReceiver callStutusBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadcastReceiver onReceive");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int callStatus = bundle.getInt("CALL_STATUS_KEY", -1);
				if (callStatus == ConstantManager.CALL_DISCONNECTED) {
					time.stop();
					releaseLock();
					finish();
				} else if (callStatus == ConstantManager.CALL_CONNECTED) {
					time.start();
					time.setBase(SystemClock.elapsedRealtime());
				}
				Log.i(TAG, "BroadcastReceiver Call status :" + callStatus);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, which is why that registration is not done in
		// onResume.
		unregisterReceiver(callStutusBroadCastReceiver);
		Log.i(TAG, "Un  Register BroadcastReceiver");
		releaseLock();
		mNotificationManager.cancel(NOTIFICATION_ID);
		// Removes this activity from the proximity set and makes its content visible again. If it
		// was the last one, the sensor listener is unregistered.
		stopProximitySensorForActivity(IncomingCallActivity.this);
		// Detaches background drawable callbacks through the whole view tree, so the drawables no
		// longer reference these views.
		unbindDrawables(findViewById(R.id.incommingcallview));
		System.gc();
	}

	/**
	 * Recursive and depth-first. AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException. Any exception is swallowed, so cleanup never fails onDestroy.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * For volume keys, isHandled stays true, so the event is reported as handled and is not passed
	 * on for default processing. It only logs the voice-call volume. All other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SipApi.getInstance();
		boolean isHandled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.i(TAG, "aduio level down: "
					+ audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.i(TAG, "aduio level up: "
					+ audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			break;

		default:
			isHandled = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandled;
	}

	/**
	 * The DTMF tone is sent only when SipApi exists, but the digit is always shown. Example: with
	 * "12" and the cursor at 2, pressing five gives "125".
	 */
	public void insertDigit(String digit) {
		SipApi api = SipApi.getInstance();
		if (api != null) {
			api.dialDtmf(digit);

		}
		Editable editable = number.getText();
		editable.insert(number.getSelectionStart(), digit);

	}
	/**
	 * Empty on purpose, so Back cannot leave the call screen. It closes only through the finish
	 * calls.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Builds an ongoing notification whose tap reopens this activity. The intent carries NUMBER
	 * and the callId under the callType key ("INCOMING_TYPE" or "OUTGOING_TYPE"), the same keys
	 * setView reads.
	 */
	private void showCallInProgressNotification(String phNum, int callId,
			String callType) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.call_in_progress)
				.setContentTitle("Call In Progress")
				.setContentText("Number : " + phNum).setOngoing(true);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, IncomingCallActivity.class);
		resultIntent.putExtra("NUMBER", phNum);
		resultIntent.putExtra(callType, callId);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(resultPendingIntent);
		Log.i(TAG, " Show Notification Id :" + NOTIFICATION_ID);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	// Check Infraredsensor
	private static boolean sLastProximitySensorValueNearby;

	/**
	 * Static, so one listener registration serves every activity in sProximityDependentActivities.
	 */
	private static SensorEventListener sProximitySensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor s, int accuracy) {
			// Do nothing.
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events with a zero timestamp are ignored and leave the last reading in place.
			if (event.timestamp == 0) {
				return;
			}

			sLastProximitySensorValueNearby = isProximitySensorNearby(event);
			IncomingCallActivity.proximityNearbyChanged();
		}
	};

	/**
	 * Example: a binary sensor with maximum range 1.0 reports 0 (near) or 1 (far, since 1 < 1 is
	 * false). A sensor with range 5.0 reading 3 counts as near because 3 < 4.001, and reading 5
	 * counts as far. The 4.001 threshold makes exactly 4 cm count as near.
	 */
	public static Boolean isProximitySensorNearby(final SensorEvent event) {
		final float threshold = 4.001f; // <= 4 cm is near

		final float distanceInCm = event.values[0];
		final float maxDistance = event.sensor.getMaximumRange();

		if (maxDistance <= threshold) {
			// Case binary 0/1 and short sensors
			return distanceInCm < maxDistance;
		} else {
			return distanceInCm < threshold;
		}
	}

	/**
	 * Activity does not override equals, so membership is by object identity: each activity
	 * instance is registered once.
	 */
	private static Set<Activity> sProximityDependentActivities = new HashSet<Activity>();

	/**
	 * Near sets FLAG_FULLSCREEN and hides the first content child. Far clears the flag and shows
	 * it again. setAttributes is needed because changing the flags on the params has no effect
	 * until they are set back on the window.
	 */
	private static void simulateProximitySensorNearby(final Activity activity,
			boolean nearbyState) {
		final Window w = activity.getWindow();
		final WindowManager.LayoutParams lAttrs = activity.getWindow().getAttributes();

		final ViewGroup contentView = (ViewGroup) w.getDecorView()
				.findViewById(android.R.id.content);
		final View mainContentView = contentView.getChildAt(0);

		if (nearbyState) {
			lAttrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mainContentView.setVisibility(View.INVISIBLE);
		} else {
			lAttrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mainContentView.setVisibility(View.VISIBLE);
		}

		w.setAttributes(lAttrs);
	}

	/**
	 * Applies the one shared reading to every registered activity.
	 */
	private static void proximityNearbyChanged() {
		final boolean sensorNearby = sLastProximitySensorValueNearby;
		for (final Activity activity : sProximityDependentActivities) {
			simulateProximitySensorNearby(activity, sensorNearby);
		}
	}

	/**
	 * Synchronized on the class. A duplicate call returns early. The first activity registers the
	 * listener, and only if the device has a proximity sensor. Later activities copy a current
	 * "near" state right away, since no new sensor event may come.
	 */
	public static synchronized void startProximitySensorForActivity(
			final Activity activity) {
		if (sProximityDependentActivities.contains(activity)) {
			Log.i("",
					"proximity sensor already active for "
							+ activity.getLocalClassName());
			return;
		}

		if (sProximityDependentActivities.isEmpty()) {
			final SensorManager sm = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
			final Sensor s = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (s != null) {
				sm.registerListener(sProximitySensorListener, s,
						SensorManager.SENSOR_DELAY_UI);
				Log.i("", "Proximity sensor detected, registering");
			}
		} else {
			if (sLastProximitySensorValueNearby) {
				simulateProximitySensorNearby(activity, true);
			}
		}
		sProximityDependentActivities.add(activity);
	}

	/**
	 * The activity is always made visible again. When the last one leaves, the listener is
	 * unregistered and the reading reset to far, so the next start begins from far.
	 */
	public static synchronized void stopProximitySensorForActivity(
			final Activity activity) {
		sProximityDependentActivities.remove(activity);

		simulateProximitySensorNearby(activity, false);

		if (sProximityDependentActivities.isEmpty()) {
			final SensorManager sm = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
			sm.unregisterListener(sProximitySensorListener);
			sLastProximitySensorValueNearby = false;
		}
	}

	/**
	 * The single View parameter matches the android:onClick handler signature. The passed view is
	 * hidden after answering.
	 */
	public void acceptCall(View view) {
		SipApi api = SipApi.getInstance();
		api.answerCall();
		view.setVisibility(View.GONE);
	}

	/**
	 * Uses the Context overload of getInstance and finishes at once instead of waiting for a
	 * disconnect update.
	 */
	public void hangupCall(View view) {
		SipApi api = SipApi.getInstance(this);
		api.hangUp();
		finish();
	}

	/**
	 * OUTGOING_TYPE wins if both keys are present. With neither key, callId keeps its previous
	 * value.
	 */
	@SuppressLint("NewApi")
	private void setView(Bundle bundle) {
		if (bundle.containsKey("OUTGOING_TYPE")) {
			this.callId = bundle.getInt("OUTGOING_TYPE");
		} else if (bundle.containsKey("INCOMING_TYPE")) {
			this.callId = bundle.getInt("INCOMING_TYPE");
		}
	}

	public void holdCall() {
		SipApi api = SipApi.getInstance();
		api.holdCall();
	}

	public void unHoldCall() {
		SipApi api = SipApi.getInstance();
		api.unHoldCall();
	}

	/**
	 * Checks api.muted first to skip a redundant request. It tags the mute view "1" or "0",
	 * separate from the content description that onClick reads.
	 */
	public void muteCall() {
		SipApi api = SipApi.getInstance();
		if (api.muted == true) {
			Log.i(TAG, "It is already muted");
		} else {

			api.setMute(true);
			mute.setTag("1");

		}
	}

	public void unMuteCall() {

		SipApi api = SipApi.getInstance();
		if (api.muted == false) {
			Log.i(TAG, "It is already unmuted");
		} else {
			api.setMute(false);
			mute.setTag("0");
		}

	}

	public static IncomingCallActivity getInstance() {
		return instance;
	}

	/**
	 * Returning false for other message types lets the Handler run its own handleMessage.
	 * Media-state messages are marked handled with no action.
	 */
	@Override
	public boolean handleMessage(Message m) {

		if (m.what == SipApi.MSG_TYPE.CALL_STATE) {

			// Stored in the static field so a newly created screen can redraw the same call state.
			lastCallInfo = (CallInfo) m.obj;
			updateCallState(lastCallInfo);
		} else if (m.what == SipApi.MSG_TYPE.CALL_MEDIA_STATE) {
			// media state changed: handled without any action
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Each update refreshes the name, the picture and the layout from the given CallInfo, so
	 * calling it repeatedly with the same info is harmless.
	 */
	@SuppressLint("NewApi")
	public void updateCallState(CallInfo ci) {
		Log.i(TAG, "updateCallState ===========" + ci);
		String mName = MtaUtils.getNameFromStringURI(ci.getRemoteUri());
		name.setText(mName);
		String number = name.getText().toString();
		// Turns the "011" international prefix into "+" for contact lookup. Example: "0114420..."
		// becomes "+4420...".
		if (number.startsWith("011")) {
			number = "+" + number.substring(3);
		}

		QuickContactImage quickContactImage = new QuickContactImage(this,
				number);
		// Falls back to the placeholder picture when no contact thumbnail is found.
		Bitmap bm = quickContactImage.addThumbnail();
		if (bm != null) {
			Drawable d = new BitmapDrawable(getResources(), bm);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				image.setBackground(d);
			} else {
				image.setBackgroundDrawable(d);
			}

		} else {
			image.setBackgroundResource(R.drawable.ic_contact_picture_holo_light);
		}

		// Compares swig ordinal values. pjsip orders the invite states from the setup states
		// (calling, incoming, early, connecting) through CONFIRMED to DISCONNECTED, so any value
		// below CONFIRMED means the call is still being set up.
		final int inv_state = ci.getState().swigValue();
		final int inv_confirmed = pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
				.swigValue();

		if (inv_state < inv_confirmed) {
			Log.d(TAG, "Acquire wake up lock");
			// UAS means this side received the INVITE, so the answer/decline layout is shown. The
			// notification is re-posted on every such update and replaces the earlier one.
			if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {

				in_call_layout.setVisibility(View.VISIBLE);
				out_call_layout.setVisibility(View.GONE);
				showCallInProgressNotification(name.getText().toString(),
						callId, "INCOMING_TYPE");
			} else {
				in_call_layout.setVisibility(View.GONE);
				out_call_layout.setVisibility(View.VISIBLE);
				showCallInProgressNotification(name.getText().toString(),
						callId, "OUTGOING_TYPE");
			}
		} else if (inv_state >= inv_confirmed) {
			in_call_layout.setVisibility(View.GONE);
			String info = ci.getStateText();
			// On CONFIRMED, the outgoing layout serves as the in-call controls and the timer
			// restarts from zero. On DISCONNECTED, the static instance is cleared before
			// finishing, and onDestroy does the cleanup.
			if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
				out_call_layout.setVisibility(View.VISIBLE);
				time.start();
				time.setBase(SystemClock.elapsedRealtime());

			} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
				info = "Call disconnected: " + ci.getLastReason();
				time.stop();
				instance = null;
				finish();
			}
		}
	}

}
