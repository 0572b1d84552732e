/*
 * Keeps a local SQLite store with two tables in one database file: a call history list and a queue
 * of pending recharge records, both opened through the nested SQLiteOpenHelper. Callers build the
 * class with a Context and call open() to put a writable handle in callDB, then run queries or
 * inserts against it. Most recharge methods close callDB when they finish, so open() must be
 * called again before the next operation. getPendingRechargeCount is the exception: it opens the
 * database itself.
 */
package com.talrenex.ui.logs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrenex.model.RechargeModel;
import com.talrenex.ui.MTAApp;

public class CallLogDB {
	public static final String KEY_ROW_ID = "row_id";
	public static final String CALL_ROWID = "_id";
	public static final String CALL_NUMBER = "number";
	public static final String CALL_TYPE = "type";
	public static final String CALL_DATE = "date";	
	public static final String TAG = "CallLogDB";	
	public static final String TABLE_RECHARGE = "recharge";
	public static final String KEY_ACTIVE_PIN = "active_pin";
	public static final String KEY_PURCHASE_JSON = "purchase_json";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_REQUEST_COUNT = "request_count";
	static final String DATABASE_NAME = "call_history_db"; // History Database Name
	static final String TABLE_NAME = "call_logs";	
	/**
	 * Version 2 added the recharge table, and onUpgrade uses this number to decide which tables to
	 * create.
	 */
	private static final int DATABASE_VERSION = 2;	
	private static final String KEY_ENTITY_1 = "entity_1";
	private static final String KEY_ENTITY_2 = "entity_2";
	private static final String KEY_ENTITY_3 = "entity_3";
	private static final String KEY_ENTITY_4 = "entity_4";
	private static final String KEY_ENTITY_5 = "entity_5";
	public SQLiteDatabase callDB;
	Context context;
	// Query for creating Database
	private static final String Records = "CREATE TABLE call_logs(_id INTEGER PRIMARY KEY AUTOINCREMENT, number VARCHAR(50), " + "type INTEGER, date VARCHAR(50) );";
	/**
	 * Column names here must match the KEY_ constants above, since inserts and updates address
	 * columns through those constants.
	 */
	private static final String reacharge_table = "CREATE TABLE recharge( "
			+ "row_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "request_count INTEGER,"
			+ "active_pin TEXT,"
			+ "signature TEXT,"
			+ "purchase_json TEXT,"
			+ "entity_1 TEXT,"
			+ "entity_2 TEXT,"
			+ "entity_3 TEXT,"
			+ "entity_4 TEXT,"
			+ "entity_5 TEXT)";

	private DatabaseHelper DBhelper;

	public CallLogDB(Context c) {
		context = c;
	}

	// Open Method to open the Database
	public CallLogDB open() {
		DBhelper = new DatabaseHelper(context);
		// Creates the file and both tables on first use, or runs onUpgrade when the stored version
		// is lower than DATABASE_VERSION.
		callDB = DBhelper.getWritableDatabase(); // Get Writable Instance of Database
		return this;
	}

	// Close Method to Close the Database
	public void close() {
		DBhelper.close();
	}

	// Method to store the value in Database.
	public long insertValues(String rectable, ContentValues conValues) {
		return callDB.insert(rectable, null, conValues);
	}

	// Method to retrive All Logs
	public Cursor getAllLogs() {
		// Highest _id first, so the most recently inserted call comes back first.
		String sql = "SELECT *  FROM " + TABLE_NAME + " ORDER BY _id DESC ";
		return callDB.rawQuery(sql, null);
	}

	// Method to Delete Single Call Logs by date
	public int deleteCallLogs(String date) {
		// Matches the stored date string exactly and returns how many rows were removed.
		return callDB.delete(TABLE_NAME, CALL_DATE + "= ?", new String[] { date });
	}

	// Method to Delete all Call Logs

	public void deleteCallLogs() {
		callDB.delete(TABLE_NAME, null, null);
        callDB.close();
	}

	public void insertPendingRecharge(RechargeModel mRechargeModel) {
		try {
			ContentValues cv = new ContentValues();
			// The transaction commits only if setTransactionSuccessful is reached; if any earlier
			// step throws, endTransaction in finally rolls it back and the exception is not passed
			// to the caller.
			callDB.beginTransaction();
			cv.put(KEY_ACTIVE_PIN, mRechargeModel.getActive_pin());
			cv.put(KEY_SIGNATURE, mRechargeModel.getSignature());
			cv.put(KEY_PURCHASE_JSON, mRechargeModel.getPurchase_json());
			cv.put(KEY_ENTITY_1, mRechargeModel.getEntity_1());
			cv.put(KEY_ENTITY_2, mRechargeModel.getEntity_2());
			cv.put(KEY_ENTITY_3, mRechargeModel.getEntity_3());
			cv.put(KEY_ENTITY_4, mRechargeModel.getEntity_4());
			cv.put(KEY_ENTITY_5, mRechargeModel.getEntity_5());
			// request_count is not put, so a new row holds NULL there until updaterequestCount
			// sets it.
			callDB.insert(TABLE_RECHARGE, null, cv);
			callDB.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			callDB.endTransaction();
			callDB.close();
		}
	}

	public synchronized void updaterequestCount(int request_count, int row_id) {
		ContentValues cv = new ContentValues();
		try {
			cv.put(KEY_REQUEST_COUNT, request_count);
			// row_id is an int, so concatenating it gives a plain numeric filter such as row_id =
			// 7; failures are not reported to the caller.
			callDB.update(TABLE_RECHARGE, cv, " row_id = " + row_id, null);
		} catch (Exception e) {
		} finally {
			callDB.close();
		}
	}
	
	public int getPendingRechargeCount() {
		int isdataAvail = 0;
		String query = "SELECT * FROM " + TABLE_RECHARGE;
		open();
		Cursor cursor = callDB.rawQuery(query, null);
		try {
			// getCount gives the number of rows in recharge, so zero means nothing is queued.
			isdataAvail = cursor.getCount();
		} catch (Exception e) {

		} finally {
			if (callDB != null && callDB.isOpen()) {
				callDB.close();
				cursor.close();
			}
		}
		return isdataAvail;
	}
	
	public void deletePurchaseItem(int row_id) {
		try {
			callDB.delete(TABLE_RECHARGE, "row_id = " + row_id, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			callDB.close();
		}
	}
	
	public Cursor getUnsentRecord() {
		// The returned cursor reads through callDB, which must stay open until the caller has
		// finished with it.
		String sql = "SELECT * FROM " + TABLE_RECHARGE + " ASC LIMIT 1";
		return callDB.rawQuery(sql, null);
	}

	/**
	 * Inner Class to store Call Logs in Database
	 * 
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private static DatabaseHelper instance = null;
		private SQLiteDatabase db;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public static DatabaseHelper getInstance() {
			// Returns the stored helper when one is set, otherwise builds a new one from the
			// application context of MTAApp.
			return (instance != null) ? instance : new DatabaseHelper();
		}

		private DatabaseHelper() {
			super(MTAApp.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(Records);
			db.execSQL(reacharge_table);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// A version 1 database only had call_logs, so the upgrade adds recharge and keeps the
			// existing call rows; any other old version changes nothing.
			if (oldVersion == 1) {
				db.execSQL(reacharge_table);
			}

		}

	}

}
