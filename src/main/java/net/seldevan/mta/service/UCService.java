/*
 * Abstract base for the SIP background service: subclasses supply the SMS, registration and call
 * handlers, while this class handles lifecycle and resources. Each start command takes a partial
 * CPU wake lock, publishes the static instance, builds a SipApi around it, starts the shared
 * MediaManager and returns START_STICKY. onDestroy releases the lock and clears the static
 * instances of both SipApi and this class, so getInstance() returns null again. MtaNetworkManager
 * checks for that null before it calls onRegState.
 */
package net.seldevan.mta.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import net.seldevan.mta.api.CallLog;
import net.seldevan.mta.api.MediaManager;
import net.seldevan.mta.api.Message;
import net.seldevan.mta.api.SipApi;

import org.pjsip.pjsua2.CallInfo;

public abstract class UCService extends Service {

  /**
   * Same string values as the SMS constants in ConstantManager, so receivers built on either set
   * match.
   */
  public static final String BROADCAST_ACTION_SMS_STATE = "net.seldevan.mta.service.broadcast.sms_status";
  public static final String MSG_FROM = "MSG_FROM";
  public static final String MSG_BODY = "MSG_BODY";
  
  public static final String REG_STATUS_KEY = "REG_STATUS_KEY";
  /**
   * Matches the literal Offline that MtaNetworkManager passes to onRegState.
   */
  public static final String OFFLINE = "Offline";
  public static final String ONLINE = "Online";
  private static final String TAG = "UCService";
	
	private PowerManager.WakeLock cpuLock;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private Vibrator vibrator;
	private ConnectivityManager connMan;
	private boolean holdResources = false;
	private static UCService instance;
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;

	public MediaManager mediaManager;
	public int CALLTYPE = 0;
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("UCService","onStart");
	}
	
	public static UCService getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		super.onCreate();
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  Log.i(TAG,"onStartCommand");
		
    	// Fetched only while either is still null; later start commands reuse them.
    	if(telephonyManager == null ||  connectivityManager == null){
    		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	}
    
	  // Runs on every start command; a new CPU wake lock is created and acquired in cpuLock only
	  // while none is held.
	  acquireResources();
    	
		SipApi api = SipApi.getInstance(getApplicationContext());
		// Published here rather than in onCreate, so getInstance() stays null and isReady() false
		// until the first start command; onDestroy clears it again.
		instance = this;
		if (api == null){
			Log.e(TAG,"if api null ===== " + api);
		}
			// Runs on every start command, whatever the null check above found, and always after
			// instance has been published.
			new SipApi(instance);
			
		// MediaManager is created once and reused, but startService is called on it for every
		// start command.
		if (mediaManager == null){
			mediaManager = new MediaManager(this);
		}
		mediaManager.startService();
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}

	private void acquireResources() {
		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "net.seldevan.mta.WifiLock");

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		PowerManager ps = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (cpuLock == null || !cpuLock.isHeld()) {
			cpuLock = ps.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "net.seldevan.mta.CpuLock");
			cpuLock.acquire();
		}
	}

	/**
	 * Releases the CPU lock taken in acquireResources only while it is held, so a second call does
	 * nothing.
	 */
	public void releaseResources(){
		if (cpuLock.isHeld ()) {
			cpuLock.release();
		}
	}

	public static boolean isReady() {
		return (instance != null);
	}


	@Override
	public void onDestroy() {
		// Releases the lock, then clears the SipApi singleton and finally instance, after which
		// isReady() is false.
		super.onDestroy();
		Log.e(TAG,"onDestroy ===== ");
		releaseResources();
		SipApi.clearInstance();
		instance = null;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	// Handler for received SMS
	public abstract void onSMSReceived(Message msg);
	
	// Handler for sent SMS status
	public abstract void onSentSMSStatus(Message msg);
  
	// Handler for Reg state
  public abstract void onRegState(String regState);
  
  // Handler for Call state
  public abstract void onCallState(CallInfo call,CallLog cl);
  
  public abstract void onInCommingCall();
  
  public abstract void onCallMediaState();
  
  /**
   * Sends an implicit broadcast carrying the sender and the body, which any receiver registered
   * for BROADCAST_ACTION_SMS_STATE gets.
   */
  public void broadCastSMSReceive(Message  msg){
    Intent i = new Intent(BROADCAST_ACTION_SMS_STATE);
    i.putExtra(MSG_FROM, msg.getFrom());
    i.putExtra(MSG_BODY, msg.getMsg());
    sendBroadcast(i);
  }
}
