/*
 * Shared constants: call state codes, broadcast action names and their extra keys, the action that
 * starts and stops the SIP service, registration retry timings, and preference key names.
 */
package net.seldevan.mta.utils;

public class ConstantManager {
	
	 /*Call States*/
	 public static final int CALL_CONNECTING = 1;
	 public static final int CALL_CONNECTED = 2;
	 public static final int CALL_DISCONNECTED = 3;
	 public static final int CALL_MISSED = 4;
	 
	 public static final String CALL_STATUS_KEY = "CALL_STATUS_KEY";
   public static final String BROADCAST_ACTION_CALL_STATE = "net.seldevan.mta.service.broadcast.call_status";
   public static final String SIP_CALL_ACTION = "net.seldevan.mta.api.sip_call_action";
	
  /**
   * Same values as the SMS constants in UCService, so either set addresses the same broadcasts.
   */
  public static final String BROADCAST_ACTION_SMS_STATE = "net.seldevan.mta.service.broadcast.sms_status";
  public static final String MSG_FROM = "MSG_FROM";
  public static final String MSG_BODY = "MSG_BODY";
	
	public static final String BROADCAST_ACTION_REG_STATUS = "net.seldevan.mta.service.broadcast.registration_status";
  public static final String REG_STATUS_KEY = "REG_STATUS_KEY";
  public static final String CALL_ID_KEY = "CALL_ID_KEY";
  /**
   * MtaNetworkManager starts and stops the SIP service through an intent with this action.
   */
  public static final String INTENT_SIP_SERVICE = "net.seldevan.mta.api.MTA_SERVICE_ACTION";
  
  public static final long FIRST_REG_RETRY_INTERVAL = 60;
  /**
   * Unlike its neighbours this interval is not final, so any code can change it at run time.
   */
  public static long REG_RETRY_INTERVAL = 180;
  public static final long TIME_OUT_REG = 600;
  
  public final static String USER_AGNET ="MyTravelApp";
	public static final String PREF_LOGIN_FLAG_KEY = "PREF_LOGIN_FLAG_KEY";
	public static final String PREF_SIP_SERVER_KEY = "PREF_SIP_SERVER_KEY";
	
	public static final String pref_mycaller_id_key ="pref_mycaller_id_key";
	public static final String pref_passwd_key = "pref_passwd_key";
	
	public static final int MAX_VOLUME = 100;
  
  public static final int DURATION = 60000;
}
