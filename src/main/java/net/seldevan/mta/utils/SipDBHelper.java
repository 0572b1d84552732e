/*
 * Keeps login and SIP account settings in a single-row table in the SQLite file sip.db. onCreate
 * builds the table and insertDummyValuesInUserPreferences adds the one row. The update methods
 * pass no where clause, so they change every row, and they change nothing until that row exists.
 * Readers take the first row. Each method opens a database into the shared db field and closes it
 * before returning, so between calls db holds a closed handle.
 */
package net.seldevan.mta.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SipDBHelper extends SQLiteOpenHelper {

	public static final String PREFERENCE_TABLE = "preference_table";

	public static final String PREF_IS_LOGGED_IN = "PREF_IS_LOGGED_IN";
	public static final String PREF_PHONE_NUMBER = "PREF_PHONE_NUMBER";
	public static final String PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME";
	public static final String PREF_USER_NAME = "PREF_USER_NAME";
	public static final String PREF_USER_PWD = "PREF_USER_PWD";
	public static final String PREF_SIPSERVER = "PREF_SIPSERVER";
	
	public static final String PREF_LAST_USER_NAME = "PREF_LAST_USER_NAME";
  public static final String PREF_LAST_USER_PWD = "PREF_LAST_USER_PWD";
	
	public static final String DB_NAME = "sip.db";
	public static final int DB_VERSION = 1; 
	
	private static final String TAG = "SipDBHelper";
	

	private SQLiteDatabase db;

	public static SipDBHelper getInstance(Context mContext) {
  
		return instance != null ? instance : new SipDBHelper(mContext);
	}

	private static SipDBHelper instance = null;
	
	/**
	 * Private, so helpers are obtained through getInstance.
	 */
	private SipDBHelper(Context mContext) {
		super(mContext, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when sip.db is first created. PREF_LAST_USER_NAME and
	 * PREF_LAST_USER_PWD are not columns of this table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(PREFERENCE_TABLE + "(");
		sb.append(PREF_IS_LOGGED_IN + " INTEGER DEFAULT 0, ");
		sb.append(PREF_PHONE_NUMBER + " TEXT, ");
		sb.append(PREF_DISPLAY_NAME + " TEXT, ");
		sb.append(PREF_USER_NAME + " TEXT, ");
		sb.append(PREF_USER_PWD + " TEXT,");
		sb.append(PREF_SIPSERVER + " TEXT )");
		
		db.execSQL(sb.toString());
	}

	/**
	 * Left empty, so raising DB_VERSION would run this and keep the existing schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//######################################################################################//
	//																						//
	// ################# Methods Related To User Preference #################################//
	//																						//
	//######################################################################################//
	/*
	 * Insert one row of dummy values in the User Preference Table.
	 */
	public synchronized void insertDummyValuesInUserPreferences(Context context) {

		// PREF_USER_PWD is not set, so it stays NULL in the new row.
		ContentValues values = new ContentValues();
		values.put(PREF_IS_LOGGED_IN, 0);
		values.put(PREF_PHONE_NUMBER, "");
		values.put(PREF_DISPLAY_NAME, "");
		values.put(PREF_USER_NAME, "");
		values.put(PREF_SIPSERVER, "");
		
		db = SipDBHelper.getInstance(context).getWritableDatabase();
		// The insert commits only because setTransactionSuccessful runs before endTransaction; if
		// the insert throws, endTransaction rolls the row back.
		db.beginTransaction();
		try {
			db.insert(PREFERENCE_TABLE, null, values);
			db.setTransactionSuccessful();
			android.util.Log.i(TAG, "one Dummy row inserted.." + values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public synchronized void updateStringInUserPreference(String columnName, String columnValue) {

		try {
			db = getWritableDatabase();

			ContentValues data = new ContentValues();
			data.put(columnName, columnValue);

			// With a null where clause every row is updated; i is the number of rows changed,
			// which is 0 when no row has been inserted yet.
			int i = db.update(PREFERENCE_TABLE, data, null, null);
			android.util.Log.i(TAG, "update balance i = " + i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();

		}
	}

	public void updateValuesInUserPreference(int isLogin, String phoneNo,String displayNo ,String userName, String pwd,String sipServer) {

		db = getWritableDatabase();
		ContentValues data = new ContentValues();
		data.put(PREF_IS_LOGGED_IN, isLogin);
		data.put(PREF_PHONE_NUMBER, phoneNo);
		data.put(PREF_DISPLAY_NAME, displayNo);
		data.put(PREF_USER_NAME, userName);
		data.put(PREF_USER_PWD, pwd);
		data.put(PREF_SIPSERVER, sipServer);
		db.update(PREFERENCE_TABLE, data, null, null);
		db.close();
	}
	
	/**
	 * Same update as updateStringInUserPreference, but exceptions are not caught here.
	 */
	public synchronized void updateValuesInUserPreference(String columnName, String columnValue) {
		db = getWritableDatabase();

		ContentValues data = new ContentValues();
		data.put(columnName, columnValue);
		db.update(PREFERENCE_TABLE, data, null, null);
		db.close();
	}

	public synchronized String getStringFromUserPreferences(String columnName) {

		String query = null;
		// Returned as empty when the table has no row. A column that was never written, such as
		// PREF_USER_PWD after the dummy insert, gives null instead.
		String columnValue = "";
		Cursor c = null;
		int index;
		db = getReadableDatabase();
		// columnName is placed into the SQL text, so it must name an existing column; otherwise
		// rawQuery throws.
		query = "SELECT " + columnName + " from " + PREFERENCE_TABLE;
		c = db.rawQuery(query, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			index = c.getColumnIndex(columnName);
			columnValue = c.getString(index);
		}
		c.close();
		db.close();
		return columnValue;
	}

	public synchronized void updateIntInUserPreference(String columnName, int columnValue) {

		String query = null;
		Cursor c = null;
		db = getWritableDatabase();

		// For example, PREF_IS_LOGGED_IN and 1 build UPDATE preference_table SET PREF_IS_LOGGED_IN
		// = 1, which again applies to every row.
		query = "UPDATE " + PREFERENCE_TABLE + " SET " + columnName + " = " + columnValue;
		c = db.rawQuery(query, null);
		// The UPDATE runs only when the cursor is stepped.
		c.moveToFirst();
		c.close();
		db.close();
	}
	
	public synchronized boolean getIntFromUserPreferences(String columnName) {

		String query = null;
		int columnValue = 0;
		Cursor c = null;
		db = getReadableDatabase();
		query = "SELECT * from " + PREFERENCE_TABLE;
		c = db.rawQuery(query, null);
		android.util.Log.e(TAG, "c.getCount(): " + c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Reads column 0 of SELECT *, which by the table definition is PREF_IS_LOGGED_IN; only
			// the value 1 yields true, and an empty table yields false.
			columnValue = c.getInt(0);
		}
		c.close();
		db.close();
		return columnValue == 1 ? true : false;
	}
	
	public synchronized int getIntIntInUserPreference(String columnName) {

		String query = null;
		// -1 is returned when the table has no row; otherwise the result is column 0 of the first
		// row.
		int columnValue = -1;
		Cursor c = null;
		db = getReadableDatabase();
		query = "SELECT * from " + PREFERENCE_TABLE;
		c = db.rawQuery(query, null);
		android.util.Log.e(TAG, "getIntIntInUserPreference c.getCount(): " + "=========" + c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			columnValue = c.getInt(0);
			android.util.Log.i(TAG, "columnValue ============= " + columnValue);
		}
		c.close();
		db.close();
		return columnValue;
	}
	
	/**
	 * Closes the handle that the last method left in db, if there is one.
	 */
	public void closeDb(){
	    if(db != null){
	      db.close();
	    }
	}

}
