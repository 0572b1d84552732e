package com.talrenex.ui.logs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * Stores sent and received SMS per phone number. Call open() before any query method.
 */
public class SMSLogDB {
	public static final String SMS_ROWID = "_id";
	public static final String SMS_NUMBER = "sms_number";
	public static final String SMS_MSG = "sms_msg";
    public static final String SMS_DATE = "sms_date";
    public static final String SMS_STATUS_CODE = "sms_status_code";
    public static final String SMS_SEND_RECEIVE = "sms_send_receive";
	public static final String TAG = "SMSLogDB";
	static final String DATABASE_NAME = "sms_history_db"; // History Database Name
	static final String TABLE_NAME = "sms_logs";
	private static final int DATABASE_VERSION = 1;
	public SQLiteDatabase smsDB;
	Context context;
	// Query for creating Database
	private static final String Records = "CREATE TABLE sms_logs(_id INTEGER PRIMARY KEY AUTOINCREMENT, sms_number VARCHAR(20), " + "sms_msg VARCHAR(100), sms_date VARCHAR(20), sms_status_code INTEGER, sms_send_receive INTEGER );";

	private DatabaseHelper DBhelper;

	public SMSLogDB(Context c) {
		context = c;
	}

	// Open Method to open the Database
	public SMSLogDB open() {
		DBhelper = new DatabaseHelper(context);
        if(DBhelper!= null){
            smsDB = DBhelper.getWritableDatabase(); // Get Writable Instance of Database
        }
		return this;
	}

	// Close Method to Close the Database
	public void close() {
		// Does nothing if open() was never called.
		if(DBhelper != null) {
            DBhelper.close();
        }
	}

	// Method to store the value in Database.
	public long insertValues(String rectable, ContentValues conValues) {
		return smsDB.insert(rectable, null, conValues);
	}

	// Method to retrive All Logs
	public Cursor getAllLogs() {
		// Returns one row per number, for a conversation list. Groups are ordered by the _id of
		// the row SQLite picks for each group.
		String sql = "SELECT *  FROM " + TABLE_NAME + " GROUP BY " + SMS_NUMBER + " ORDER BY _id DESC ";
		return smsDB.rawQuery(sql, null);
	}

	/**
	 * Method to retrieve sms by number
	 */
	public Cursor getSmsLogs(String number) {
		// Matches the number string exactly, and no ordering is requested.
		String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + SMS_NUMBER + " = ?";
		return smsDB.rawQuery(sql, new String[] { String.valueOf(number) });
	}

	/**
	 * Method to Delete single Sms logs by number 
	 */
	public int deleteSmsLogs(String number) {
		// Returns the count of removed rows, 0 if none matched.
		return smsDB.delete(TABLE_NAME, SMS_NUMBER + " = ?", new String[] { String.valueOf(number) });
	}

	/**
	 * Method to Delete multiple sms logs
	 */
	public void deleteSmsLogs(List<String> numbers) {
		// Each number is deleted on its own with no transaction, so a failure partway keeps the
		// earlier deletions. An empty list deletes nothing.
		for (String num : numbers) {
			Log.i(TAG, "delete number:" + num);
			smsDB.delete(TABLE_NAME, SMS_NUMBER + " = ?", new String[] { String.valueOf(num) });
		}

	}

	/**
	 * Inner Class to store Sms Logs in Database
	 * 
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(Records);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}
}
