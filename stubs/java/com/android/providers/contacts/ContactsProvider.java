// Stand-in for the phone's contacts provider (ContactsContract), which Robolectric lacks: raw contacts, data rows and the
// phone look-up. The host registers it; the app's manifest does not declare it.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            return ContentUris.withAppendedId(uri, db.insert("raw_contacts", null, values));
        }
        // contact_id simply copies raw_contact_id in this stub, while the platform contacts
        // provider assigns it by aggregating raw contacts.
        values.put("contact_id", values.getAsLong("raw_contact_id"));
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            return db.rawQuery("SELECT p.contact_id AS _id, n.data1 AS display_name FROM data p LEFT JOIN data n"
                    + " ON n.contact_id = p.contact_id AND n.mimetype = ? WHERE p.mimetype = ? AND p.data1 = ?",
                    new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()});
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete change nothing and return 0 in this stub, unlike the platform contacts
        // provider, which applies them.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
