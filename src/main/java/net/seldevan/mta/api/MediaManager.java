/*
 * Drives the device audio for the SIP service's calls and messages, as the ringer mode permits.
 * startRing and stopRing bracket an incoming call's ringing and share the ringtone field between
 * them. The mode set after ringing, and at service start, depends on whether SipApi.currentCall is
 * set. ringAlertTone plays on its own for each received message.
 */
package net.seldevan.mta.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import net.seldevan.mta.service.UCService;
import net.seldevan.mta.utils.Log;

/**
 * Ringing, the message alert and the audio mode of the SIP service: MODE_RINGTONE while an
 * incoming call rings, MODE_IN_COMMUNICATION while a call is up, MODE_NORMAL otherwise.
 */
public class MediaManager {

	private static final String TAG = "MediaManager";
	/**
	 * Vibration pattern: wait 0 ms, buzz 1000 ms, pause 1000 ms; the repeat index 0 in startRing
	 * loops it until cancel.
	 */
	private static final long[] RING_PATTERN = { 0, 1000, 1000 };

	private final UCService service;
	public AudioManager audioManager;
	private Vibrator vibrator;
	private Ringtone ringtone;

	public MediaManager(UCService service) {
		this.service = service;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** Called on each start of the service: with no call, audio goes back to normal. */
	public void startService() {
		if (SipApi.currentCall == null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/** Rings and vibrates for an incoming call, as the ringer mode allows. */
	public void startRing(String callId) {
		Log.i(TAG, "startRing for call " + callId);
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		int ringerMode = audioManager.getRingerMode();
		// Vibrate and normal modes both vibrate; only normal mode also plays the ringtone.
		if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
			vibrator.vibrate(RING_PATTERN, 0);
		}
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// Kept in the field so that stopRing can stop it; getRingtone may give null, as
			// checked below.
			ringtone = RingtoneManager.getRingtone(service,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	/** Stops ringing; the call is then either up (communication mode) or over (normal mode). */
	public void stopRing() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		// Cancelled unconditionally, since startRing may have started vibration even without a
		// ringtone.
		vibrator.cancel();
		audioManager.setMode(SipApi.currentCall != null ? AudioManager.MODE_IN_COMMUNICATION
				: AudioManager.MODE_NORMAL);
	}

	/** The alert for a received message: the notification sound, or a short buzz. */
	public void ringAlertTone() {
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			Ringtone tone = RingtoneManager.getRingtone(service,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (tone != null) {
				tone.play();
			}
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			// A 300 ms buzz in vibrate mode; silent mode gives no alert at all.
			vibrator.vibrate(300);
		}
	}
}
