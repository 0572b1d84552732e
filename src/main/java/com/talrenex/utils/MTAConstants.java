/*
 * Constants shared across the app: service endpoints, request and response key names, message
 * direction flags, database and table names, and preference keys. Most endpoint URLs are
 * SOURCE_URL plus a path, so changing SOURCE_URL moves all of them together. CRASH_REPORT_URL is a
 * full address of its own and does not follow that base.
 */
package com.talrenex.utils;

/**
 * @brief This class is to define the constants used
 * 
 */
public class MTAConstants
{

	public static final String SOURCE_URL = "https://rest.service.example";

	/**
	 * Config requests go to the same base as every other endpoint.
	 */
	public static final String CONFIG_URL = SOURCE_URL;

	/**
	 * The balance and login requests use the same parameter name for the pin.
	 */
	public static final String GET_BALANCE_URL_PIN_KEY = "pin";

	public static final String APP_LOGIN_URL_PIN_KEY = "pin";

	public static final String VIEW_BALANCE = "TotalBalance";

	/**
	 * Each path ends in an account action. Only the base comes from SOURCE_URL.
	 */
	public static final String APP_FORGOT_PWD_URL = SOURCE_URL + "/talrenex/account/forgotpassword";

	public static final String RECHARGE_URL = SOURCE_URL + "/talrenex/account/recharge";

	public static final String SIGN_UP_URL = SOURCE_URL + "/talrenex/account/signup";
	public static final String DIAL_PREFIX = "011";
	public static final String CRASH_REPORT_URL = "http://crash.reports.example/talrenex/reports/crashreport";

	public static final String APP_LOGIN_URL = SOURCE_URL + "/talrenex/account/login";

	public static final String GET_BALANCE_URL = SOURCE_URL + "/talrenex/account/balance";

	public static final String CHECK_EMAIL_URL = SOURCE_URL + "/talrenex/account/checkemail";

	public static final String GET_RATES_URL = SOURCE_URL + "/talrenex/account/callrates";

	public static final String GET_SMS_RATES_URL = SOURCE_URL + "/talrenex/account/smsrates";

	public static final String REFERER_URL = SOURCE_URL + "/talrenex/account/referemails";

	/**
	 * Parameter names for the login request, used together with APP_LOGIN_URL.
	 */
	public static final String APP_LOGIN_URL_EMAIL_KEY = "email";

	public static final String APP_LOGIN_URL_PASSWORD_KEY = "password";

	/**
	 * Key names, as they appear in the account data.
	 */
	public static final String FIRST_NAME_KEY = "FirstName";

	public static final String LAST_NAME_KEY = "LastName";

	public static final String PINS_KEY = "Pins";

	public static final String INBOUND_NUMBERS_KEY = "InBoundNumbers";

	public static final String CONFIG_KEY = "YOUR_CONFIG_KEY";

	/**
	 * Direction flags: 1 marks a sent message and 0 a received one. Stored rows depend on these
	 * values staying the same.
	 */
	public static final Integer SEND_MESG_FLAG = 1;

	public static final Integer RECEIVE_MSG_FLAG = 0;

	/**
	 * Table and database names. Renaming any of them points the code at a new, empty store.
	 */
	public static final String EMAILS_TABLE_NAME = "email_ids";

	public static final String CALL_TABLE_NAME = "call_logs";

	public static final String SMS_TABLE_NAME = "sms_logs";

	public static final String EMAILS_DB = "emails_db";

	public static final String CALL_DATABASE_NAME = "call_history_db";

	public static final String SMS_DATABASE_NAME = "sms_history_db";

	/**
	 * Preference keys are their own names, so each stored value stays readable across builds.
	 */
	public static final String PREF_MY_ACCOUNT_DATA_KEY = "PREF_MY_ACCOUNT_DATA_KEY";

	public static final String OUTGOING_TYPE = "OUTGOING_TYPE";

	public static final String INCOMING_TYPE = "INCOMING_TYPE";

	public static final String MISSED_TYPE = "MISSED_TYPE";

	public static final String TEMP_ROW_ID = "temp_row_id";

	public static final String PIN_LOGIN_DOMAIN = "@pinlogin.example";

	public static final String SIP_CALL_ACTION = "com.cestech.uconnect.sip_call_action";

	public static final String ALREADY_LAUNCHED = "ALREADY_LAUNCHED";

	public static final Integer DIALOG_SCREEN_BG = 0;

	public static final String DIRECTORY_NAME = "BBG";

	public static final String URL = "https://play.google.com/store/apps/details";

	public static final String PREF_SIP_SERVER_KEY = "PREF_SIP_SERVER_KEY";

	public static final String PREF_LOGIN_FLAG_KEY = "PREF_LOGIN_FLAG_KEY";

}
