/*
 * Caches contact email addresses in a separate SQLite database, one row per address keyed by the
 * contact's _id. It serves them back as cursors for listing, name search and per-contact lookup.
 * Callers must call open() before any query so that emailsDB holds a writable handle.
 */
package com.talrenex.ui.logs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmailsDB {
	public static final String EMAIL_ROWID = "row_id";
	public static final String EMAIL_GROUP_ID = "_id";
	public static final String EMAIL_GROUP_NAME = "display_name";
	public static final String EMAIL_NAME = "data1";
	public static final String TAG = "CallLogDB";
	static final String DATABASE_NAME = "emails_db";
	static final String TABLE_NAME = "email_ids";
	private static final int DATABASE_VERSION = 1;
	public SQLiteDatabase emailsDB;
	Context context;
	private static final String Records = "CREATE TABLE email_ids(row_id INTEGER PRIMARY KEY AUTOINCREMENT, _id VARCHAR(20), " + "display_name VARCHAR(30), data1 VARCHAR(50) );";

	private DatabaseHelper DBhelper;

	public EmailsDB(Context c) {
		context = c;
	}

	// Open Method to open the Database
	public EmailsDB open() {
		DBhelper = new DatabaseHelper(context);
		emailsDB = DBhelper.getWritableDatabase(); // Get Writable Instance of
													// Database
		return this;
	}

	// Close Method to Close the Database
	public void close() {
		DBhelper.close();
	}

	// Method to store the value in Database.
	public long insertValues(String rectable, ContentValues conValues) {
		return emailsDB.insert(rectable, null, conValues);
	}

	// Method to retrive All Emails
	public Cursor getAllLogs() {
		// Grouping by _id returns one row per contact, sorted alphabetically by display_name.
		String sql = "SELECT *  FROM " + TABLE_NAME + " GROUP BY _id ORDER BY display_name";
		return emailsDB.rawQuery(sql, null);
	}

	// Method to Delete all emails

	public void deleteCallLogs() {
		// Empties the table but leaves emailsDB open for further use.
		emailsDB.delete(TABLE_NAME, null, null);
	}

	public Cursor searchName(String search) {
		String selection = "SELECT *  FROM " + TABLE_NAME + " WHERE " + EMAIL_GROUP_NAME + " LIKE ? GROUP BY " + EMAIL_GROUP_ID;
		// Prefix match: a search of "Jo" becomes "Jo%" and matches "John" and "Joan"; a % or _
		// inside the search text also acts as a wildcard.
		String[] selectionArgs = new String[] { search + "%" };
		return emailsDB.rawQuery(selection, selectionArgs);
	}

	public Cursor getEmails(String Id) {
		// Returns every stored address for the given contact id, without grouping.
		String selection = "SELECT *  FROM " + TABLE_NAME + " WHERE " + EMAIL_GROUP_ID + " = ?";
		String[] selectionArgs = new String[] { Id };
		return emailsDB.rawQuery(selection, selectionArgs);
	}

	/**
	 * Inner Class to store Emails in Database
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

			// Any version change drops the table, so all cached emails are lost and must be
			// inserted again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}
}
