/*
 * Shared constants for the contacts table: its name, its user_id, phone and id column names, and
 * the directory and single-item MIME types.
 */
package com.dalvaro.sip;

public class VoManager

{
	public static final String USER_ID = "user_id";
	public static final String PHONE = "phone";

	public static final String FIELD_ID = "id";

	public static final String CONTACTS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.normetix.contacts";
	public static final String CONTACTS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.normetix.contacts";
	public static final String CONTACTS_TABLE_NAME = "contacts";


}
