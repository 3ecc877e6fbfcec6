/*
 * Serves SQLite tables through a ContentProvider, and every table's name, columns and MIME types
 * come from the TABLES array. A static UriMatcher gives each table's directory URI and its "/#"
 * item URI codes derived from the row index. Each operation recovers the table as code / 2 and
 * whether an id was given as code % 2. Item URIs narrow query, update and delete to the row whose
 * key equals the last path segment, while insert uses only the table. Writes notify through the
 * ContentResolver, and query cursors are registered on the requested URI.
 */
package com.normetix.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.dalvaro.ads.AdsManager;
import com.dalvaro.balance.BalManager;
import com.dalvaro.categorias.PetManager;
import com.dalvaro.sip.VoManager;

import java.util.Arrays;

public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.normetix.db";

	/**
	 * Column name lists built from the managers' constants, for use as query projections.
	 */
	public static final String[] ADS_FULL_PROJECTION = {AdsManager.FIELD_ID, AdsManager.ADS_ID, AdsManager.TIPO,
			AdsManager.ORDEN, AdsManager.IMG_URL, AdsManager.LINK_URL};
	public static final String[] BAL_FULL_PROJECTION = {BalManager.FIELD_ID, BalManager.NUMERO, BalManager.DURACION,
			BalManager.PAIS};
	public static final String[] PET_FULL_PROJECTION = {PetManager.FIELD_ID, PetManager.PET_ID, PetManager.FECHA,
			PetManager.CAT_ID, PetManager.CAT_NOM, PetManager.MSG, PetManager.USER_PHONE, PetManager.USER_LAT,
			PetManager.USER_LNG, PetManager.ACTIVA, PetManager.ABIERTO};

	/**
	 * Key prefix for most tables; the trailing ", " lets the rest of the column list follow
	 * directly, while accounts_status and calllogs spell out their own keys.
	 */
	private static final String ID = "id INTEGER PRIMARY KEY AUTOINCREMENT, ";

	/** Table name, columns, dir type, item type. */
	private static final String[][] TABLES = {
		{AdsManager.ADS_TABLE_NAME, ID + "ads_id INTEGER, tipo INTEGER, orden INTEGER, img_url TEXT, link_url TEXT",
			AdsManager.ADS_CONTENT_TYPE, AdsManager.ADS_CONTENT_ITEM_TYPE},
		{BalManager.BAL_TABLE_NAME, ID + "numero TEXT, duracion INTEGER, pais TEXT",
			BalManager.BAL_CONTENT_TYPE, BalManager.BAL_CONTENT_ITEM_TYPE},
		{PetManager.PET_TABLE_NAME, ID + "pet_id INTEGER, fecha INTEGER, cat_id INTEGER, cat_nom TEXT, msg TEXT, phone TEXT, "
			+ "lat REAL, lng REAL, activa INTEGER, abierto INTEGER",
			PetManager.PET_CONTENT_TYPE, PetManager.PET_CONTENT_ITEM_TYPE},
		{VoManager.CONTACTS_TABLE_NAME, ID + "user_id INTEGER, phone TEXT",
			VoManager.CONTACTS_CONTENT_TYPE, VoManager.CONTACTS_CONTENT_ITEM_TYPE},
		{"accounts", ID + "active INTEGER, wizard TEXT, display_name TEXT, priority INTEGER, acc_id TEXT, reg_uri TEXT, "
			+ "publish_enabled INTEGER, pidf_tuple_id TEXT, reg_timeout INTEGER, reg_delay_before_refresh INTEGER, "
			+ "ka_interval INTEGER, allow_contact_rewrite INTEGER, allow_via_rewrite INTEGER, allow_sdp_nat_rewrite INTEGER, "
			+ "use_srtp INTEGER, use_zrtp INTEGER, proxy TEXT, reg_use_proxy INTEGER, realm TEXT, username TEXT, data TEXT, "
			+ "scheme TEXT, datatype INTEGER, initial_auth INTEGER, auth_algo TEXT, mwi_enabled INTEGER, transport INTEGER, "
			+ "default_uri_scheme TEXT DEFAULT 'sip', ipv6_media_use INTEGER, use_rfc5626 INTEGER, rtp_port INTEGER, "
			+ "rtp_public_addr TEXT, rtp_bound_addr TEXT, sip_stun_use INTEGER, media_stun_use INTEGER, "
			+ "ice_cfg_enable INTEGER, turn_cfg_enable INTEGER",
			"vnd.android.cursor.dir/vnd.normetix.account", "vnd.android.cursor.item/vnd.normetix.account"},
		{"accounts_status", "id INTEGER PRIMARY KEY, status_code INTEGER, status_text TEXT, expires INTEGER",
			"vnd.android.cursor.dir/vnd.normetix.account_status", "vnd.android.cursor.item/vnd.normetix.account_status"},
		{"calllogs", "_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numberlabel TEXT, numbertype INTEGER, duration INTEGER, "
			+ "date INTEGER, new INTEGER, number TEXT, type INTEGER, account_id INTEGER",
			"vnd.android.cursor.dir/vnd.normetix.calllog", "vnd.android.cursor.item/vnd.normetix.calllog"}
	};

	/**
	 * The table at index i gets code 2*i for its directory and 2*i+1 for "table/#". For example,
	 * calllogs at index 6 gets 12 and 13, and any other path gives NO_MATCH, which is -1.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(AUTHORITY, TABLES[i][0], i * 2);
			MATCHER.addURI(AUTHORITY, TABLES[i][0] + "/#", i * 2 + 1);
		}
	}

	/**
	 * Database file normetix.db at schema version 1.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "normetix.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns come straight from TABLES, so changing that array alters the schema only for
			// a newly created database or after a version change.
			for (String[] t : TABLES) {
				db.execSQL("CREATE TABLE " + t[0] + " (" + t[1] + ")");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops every table and recreates it empty, so stored accounts,
			// call logs and other rows are lost.
			for (String[] t : TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + t[0]);
			}
			onCreate(db);
		}
	}

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * In Java -1 / 2 is 0, so an unmatched URI used as an index would silently hit the first
	 * table; throwing here stops that.
	 */
	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return m;
	}

	/**
	 * Directory codes pass the selection through; item codes add a key test on _id for calllogs
	 * and id elsewhere. For example, "new=?" on calllogs/5 becomes "(new=?) AND _id=?".
	 */
	private static String where(int m, String selection) {
		if (m % 2 == 0) {
			return selection;
		}
		String w = (TABLES[m / 2][0].equals("calllogs") ? "_id" : "id") + "=?";
		return TextUtils.isEmpty(selection) ? w : "(" + selection + ") AND " + w;
	}

	private static String[] whereArgs(Uri uri, int m, String[] args) {
		if (m % 2 == 0) {
			return args;
		}
		// The id is appended last to match the placeholder where adds last: ["1"] with calllogs/5
		// becomes ["1","5"], and null args become ["5"].
		String[] a = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
		a[a.length - 1] = uri.getLastPathSegment();
		return a;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		int m = match(uri);
		// Index 2 holds the directory type (even code), index 3 the item type (odd code).
		return TABLES[m / 2][2 + m % 2];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		Cursor c = helper.getReadableDatabase().query(TABLES[m / 2][0], projection, where(m, selection),
				whereArgs(uri, m, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// An id in an item URI is ignored; the row key comes from the values or from the
		// autoincrement.
		String table = TABLES[match(uri) / 2][0];
		long rowId = helper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which yields null with no notification.
		if (rowId < 0) {
			return null;
		}
		// The result is always the directory URI plus the new id, e.g. .../calllogs/7, even when
		// an item URI was passed in.
		Uri dir = Uri.parse("content://" + AUTHORITY + "/" + table);
		notifyChange(dir);
		return ContentUris.withAppendedId(dir, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		int count = helper.getWritableDatabase().update(TABLES[m / 2][0], values, where(m, selection),
				whereArgs(uri, m, selectionArgs));
		// Observers are notified even when no row changed.
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		int count = helper.getWritableDatabase().delete(TABLES[m / 2][0], where(m, selection),
				whereArgs(uri, m, selectionArgs));
		notifyChange(uri);
		return count;
	}
}
