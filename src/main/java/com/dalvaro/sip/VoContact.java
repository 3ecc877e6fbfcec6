/*
 * Holds one contact's user id and phone and turns them into ContentValues keyed by the VoManager
 * column names. It also declares the content URIs for the contacts data.
 */
package com.dalvaro.sip;

import android.content.ContentValues;
import android.net.Uri;

public class VoContact

{
	public final static Uri CONTACTS_URI = Uri.parse("content://com.normetix.db/contacts");
	public final static Uri CONTACTS_ID_URI_BASE = Uri.parse("content://com.normetix.db/contacts/");

	private int _user_id;
	private String _phone;

	public VoContact(int user_id, String phone)

	{
		_user_id = user_id;
		_phone = phone;
	}

	public ContentValues getContentValues()

	{
		ContentValues cv = new ContentValues();
		cv.put(VoManager.USER_ID, _user_id);
		cv.put(VoManager.PHONE, _phone);
		return cv;
	}


}
