package com.talrenex.messages;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

/**
 * Test-only stand-in for the phone's contacts provider (Robolectric has none). Contacts live in an
 * in-memory SQLite database; queries run the caller's projection, selection and sort order on views
 * named after the provider's tables (contacts, data, phones, emails, phone_lookup). Register it with
 * Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class TestContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACTS_FILTER = 3, DATA = 4, PHONES = 5,
			PHONES_FILTER = 6, EMAILS = 7, EMAILS_FILTER = 8, PHONE_LOOKUP = 9;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT_ID);
		MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
		MATCHER.addURI(a, "contacts/filter", CONTACTS);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
		MATCHER.addURI(a, "data/phones/filter", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "data/emails/filter/*", EMAILS_FILTER);
		MATCHER.addURI(a, "data/emails/filter", EMAILS);
		MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE c(_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE d(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 INTEGER, data3 TEXT)");
		String contact = "c.display_name AS display_name, c.display_name AS display_name_alt, c.display_name AS sort_key,"
				+ " NULL AS photo_id, NULL AS photo_uri, NULL AS photo_thumb_uri, c._id AS lookup, 0 AS starred,"
				+ " 0 AS times_contacted, 1 AS in_visible_group";
		db.execSQL("CREATE VIEW contacts AS SELECT c._id AS _id, " + contact + ", EXISTS(SELECT 1 FROM d WHERE"
				+ " d.contact_id = c._id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM c");
		db.execSQL("CREATE VIEW data AS SELECT d._id AS _id, d.contact_id AS contact_id, d.contact_id AS raw_contact_id,"
				+ " d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data1 AS number,"
				+ " d.data2 AS type, d.data3 AS label, d.data1 AS address, 0 AS is_primary, 0 AS is_super_primary, "
				+ contact + " FROM d JOIN c ON c._id = d.contact_id");
		db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, number, type, label, display_name, photo_id,"
				+ " photo_uri, photo_thumb_uri, lookup, starred, in_visible_group, data1 AS normalized_number FROM phones");
		return true;
	}

	/** Adds a contact with one phone number (may be null) and any number of e-mail addresses; returns its id. */
	public long addContact(String name, String phone, String... emails) {
		ContentValues cv = new ContentValues();
		cv.put("display_name", name);
		long id = db.insert("c", null, cv);
		if (phone != null) addData(id, Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE);
		for (String e : emails) addData(id, Email.CONTENT_ITEM_TYPE, e, Email.TYPE_HOME);
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return id;
	}

	private void addData(long id, String mime, String value, int type) {
		ContentValues cv = new ContentValues();
		cv.put("contact_id", id);
		cv.put("mimetype", mime);
		cv.put("data1", value);
		cv.put("data2", type);
		db.insert("d", null, cv);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String filter = uri.getLastPathSegment();
		switch (MATCHER.match(uri)) {
		case CONTACTS: qb.setTables("contacts"); break;
		case CONTACT_ID: qb.setTables("contacts"); qb.appendWhere("_id = " + Long.parseLong(filter)); break;
		case CONTACTS_FILTER: qb.setTables("contacts"); qb.appendWhere("display_name LIKE "
				+ android.database.DatabaseUtils.sqlEscapeString("%" + filter + "%")); break;
		case DATA: qb.setTables("data"); break;
		case PHONES: qb.setTables("phones"); break;
		case PHONES_FILTER: qb.setTables("phones"); qb.appendWhere(like(filter, "display_name", "number")); break;
		case EMAILS: qb.setTables("emails"); break;
		case EMAILS_FILTER: qb.setTables("emails"); qb.appendWhere(like(filter, "display_name", "address")); break;
		case PHONE_LOOKUP: qb.setTables("phone_lookup"); qb.appendWhere(lookup(filter)); break;
		default: return null;
		}
		Cursor c = qb.query(db, projection, selection, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.Contacts.CONTENT_URI);
		return c;
	}

	private static String like(String filter, String col1, String col2) {
		String p = android.database.DatabaseUtils.sqlEscapeString(filter + "%");
		String w = android.database.DatabaseUtils.sqlEscapeString("% " + filter + "%");
		return "(" + col1 + " LIKE " + p + " OR " + col1 + " LIKE " + w + " OR " + col2 + " LIKE " + p + ")";
	}

	/** Numbers match as the phone matches them (PhoneNumberUtils.compare), whatever their formatting. */
	private String lookup(String number) {
		StringBuilder ids = new StringBuilder("-1");
		Cursor c = db.rawQuery("SELECT _id, number FROM phones", null);
		while (c.moveToNext()) {
			if (PhoneNumberUtils.compare(c.getString(1), number)) ids.append(',').append(c.getLong(0));
		}
		c.close();
		return "number IN (SELECT number FROM phones WHERE _id IN (" + ids + "))";
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}
}
