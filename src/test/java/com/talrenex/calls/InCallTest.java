/*
 * Exercises IncomingCallActivity, the call screen, with SipServer ringing the app and cancelling
 * calls. Incoming calls may be answered, declined, cancelled by the caller, refused by the per-PIN
 * settings, or cancelled before the screen starts; outgoing calls test the in-call controls. Each
 * test starts SipHome, makes SipServer act, runs the looper, and then checks the screen,
 * SipApi.currentCall, the notification manager and the newest call-history row. lastHistoryIcon
 * requires that newest row to carry CALLER's number, so each incoming-call test must leave exactly
 * that call as the latest entry.
 */
package com.talrenex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.logs.CallHistoryActivity;

import java.util.concurrent.Callable;

import net.seldevan.mta.api.SipApi;

import org.junit.Test;
import org.pjsip.pjsua2.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The call screen: in-call controls, and incoming calls answered, declined, missed or refused. */
public class InCallTest extends CallsTest {

	/**
	 * The digits 5559876 of this URI are what the call screen and the history rows are compared
	 * against once non-digits are stripped.
	 */
	static final String CALLER = "sip:5559876@" + SIP_SERVER;

	@Test
	public void holdSpeakerMuteAndKeypadInACall() {
		startHome();
		IncomingCallActivity call = placeCall("5551234");
		// The controls are used only after the outgoing layout becomes visible, because the call
		// is set up asynchronously after placeCall.
		waitVisible(call, R.id.outgoing_call_layout);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		// Each control is clicked twice to check both directions. For speaker and mute the
		// AudioManager state is asserted as well, so the buttons must change the real audio
		// settings and not only their images.
		click(call, R.id.pau_res);
		assertEquals("ON", call.findViewById(R.id.pau_res).getContentDescription());
		click(call, R.id.pau_res);
		assertEquals("OFF", call.findViewById(R.id.pau_res).getContentDescription());

		click(call, R.id.spk_btn);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals("ON", call.findViewById(R.id.spk_img).getContentDescription());
		click(call, R.id.spk_btn);
		assertFalse(audio.isSpeakerphoneOn());

		click(call, R.id.mute_btn);
		assertTrue(audio.isMicrophoneMute());
		assertEquals("ON", call.findViewById(R.id.mute_img).getContentDescription());
		click(call, R.id.mute_btn);
		assertFalse(audio.isMicrophoneMute());

		// Opening the keypad swaps the contact image for the dialpad; digits pressed there collect
		// in R.id.call_numer_edittext, and the call must still exist afterwards.
		click(call, R.id.keypad_btn);
		assertEquals(View.VISIBLE, call.findViewById(R.id.call_dialpad).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.contact_image).getVisibility());
		click(call, R.id.call_five_btn);
		click(call, R.id.call_hash_btn);
		assertEquals("5#", text(call, R.id.call_numer_edittext));
		assertNotNull("the call goes on", SipApi.currentCall);
	}

	@Test
	public void anIncomingCallIsAnsweredThenEnded() {
		startHome();
		// The id that incomingCall returns is needed only by the cancel tests; this call is
		// answered through the UI.
		SipServer.incomingCall(CALLER);
		idle(200);
		final IncomingCallActivity call = callScreen();
		assertEquals(View.VISIBLE, call.findViewById(R.id.incoming_call_layout).getVisibility());
		// The shown number may carry formatting, so only its digits are compared.
		assertEquals("5559876", text(call, R.id.call_number).replaceAll("\\D", ""));

		click(call, R.id.incoming_answer_layout);
		// The End label is checked right after the click, so it must be set synchronously, while
		// the in-call layout appears only after waitVisible.
		assertEquals("End", text(call, R.id.declain_view_text));
		waitVisible(call, R.id.outgoing_call_layout);
		assertEquals(View.GONE, call.findViewById(R.id.incoming_call_layout).getVisibility());
		click(call, R.id.end_call_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return call.isFinishing();
			}
		});
		// An answered call is logged with the same downarrow icon as a declined or refused one;
		// only a missed call gets close_btn.
		assertEquals(R.drawable.downarrow, lastHistoryIcon());
	}

	@Test
	public void aDeclinedCallClosesTheScreenAndIsLoggedAsIncoming() {
		startHome();
		SipServer.incomingCall(CALLER);
		idle(200);
		final IncomingCallActivity call = callScreen();
		click(call, R.id.declain_call_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return call.isFinishing();
			}
		});
		// Declining must also clear SipApi.currentCall, not only close the screen.
		assertNull(SipApi.currentCall);
		assertEquals(R.drawable.downarrow, lastHistoryIcon());
	}

	@Test
	public void aCallerWhoHangsUpFirstLeavesAMissedCall() {
		startHome();
		int id = SipServer.incomingCall(CALLER);
		idle(200);
		final IncomingCallActivity call = callScreen();
		// The caller cancels while the screen is ringing: the screen must close itself,
		// notification id 0 must be titled Missed Call, and the history row must use close_btn.
		SipServer.cancelCall(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return call.isFinishing();
			}
		});
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification missed = shadowOf(nm).getNotification(0);
		assertNotNull(missed);
		assertEquals("Missed Call", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.close_btn, lastHistoryIcon());
	}

	@Test
	public void withReceiveCallsOffAnIncomingCallIsDeclined() {
		startHome();
		// Settings are stored as a four-flag array under the PIN; a false first flag turns
		// receiving calls off. The call must then be refused before any screen starts, yet still
		// be logged.
		prefs.edit().putString(ANN_PIN, "[false,true,true,true]").commit();
		SipServer.incomingCall(CALLER);
		idle(300);
		assertNull("no call screen", started(IncomingCallActivity.class));
		assertNull(SipApi.currentCall);
		assertEquals(R.drawable.downarrow, lastHistoryIcon());
	}

	@Test
	public void aCallerWhoCancelsBeforeTheCallScreenOpensLeavesItOpenable() {
		startHome();
		// Clearing the static lastCallInfo makes the screen start as in a fresh process, with no
		// call info kept from earlier tests.
		ReflectionHelpers.setStaticField(IncomingCallActivity.class, "lastCallInfo", null); // a new process
		int id = SipServer.incomingCall(CALLER);
		idle(200);
		// The intent is captured before the cancel and the activity is built from it afterwards.
		// setup and destroy must run without error even though the call it was started for is
		// gone.
		Intent screen = started(IncomingCallActivity.class);
		SipServer.cancelCall(id);
		idle(200);
		assertNull(SipApi.currentCall);
		Robolectric.buildActivity(IncomingCallActivity.class, screen).setup().destroy();
	}

	@Test
	public void aCallCancelledBeforeItIsTakenUpClosesItsScreenAtOnce() {
		startHome();
		// Here the cancel comes before the screen is created at all, so onCreate must finish the
		// activity straight away.
		SipServer.cancelCall(SipServer.incomingCall(CALLER));
		idle(200);
		ActivityController<IncomingCallActivity> screen = Robolectric.buildActivity(IncomingCallActivity.class,
				started(IncomingCallActivity.class)).create();
		assertTrue(screen.get().isFinishing());
		screen.destroy(); // as Android does after finish in onCreate: no onResume
	}

	/** The call-type icon of the newest row of the call history screen. */
	private int lastHistoryIcon() {
		// The looper is run first so that the history entry written as the call ended is there for
		// the newly built activity.
		idle(100);
		CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.hlistview);
		// Row 0 is the newest entry; the icon is read from the row image's background, as the
		// resource it was created from.
		View row = rows(list).get(0);
		assertEquals("5559876", ((TextView) row.findViewById(R.id.history_from)).getText().toString()
				.replaceAll("\\D", ""));
		return shadowOf(row.findViewById(R.id.call_type_img).getBackground()).getCreatedFromResId();
	}
}
