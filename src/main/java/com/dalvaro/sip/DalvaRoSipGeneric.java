package com.dalvaro.sip;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.normetix.api.SipProfile;
import com.normetix.messenger.ApplicationLoader;
import com.normetix.utils.AccountListUtils;

import org.telegram.android.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.TLRPC;

public class DalvaRoSipGeneric

{
	public static void setAccount(SipProfile account)
	{
		ContentValues cv = account.getDbContentValues();
		cv.put("id", account.id);
		ApplicationLoader.applicationContext.getContentResolver().insert(SipProfile.ACCOUNT_URI, cv);
	}

	public static void delAccount(long id)
	{
		ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
		String[] args = new String[] {Long.toString(id)};
		cr.delete(SipProfile.ACCOUNT_URI, "id=?", args);
		cr.delete(SipProfile.ACCOUNT_STATUS_URI, "id=?", args);
	}

	public static void delAccounts()
	{
		ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
		cr.delete(SipProfile.ACCOUNT_URI, null, null);
		cr.delete(SipProfile.ACCOUNT_STATUS_URI, null, null);
	}

	public static void sipRestart()
	{
		ApplicationLoader.applicationContext.sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_REQUEST_RESTART"));
	}

	/**
	 * The stored active account with this id, when its status makes it available for calls; else null.
	 */
	public static SipProfile getAccountReady(long id)
	{
		Context context = ApplicationLoader.applicationContext;
		SipProfile account = null;
		Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, null, "id=? AND active=?",
				new String[] {Long.toString(id), "1"}, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst() && AccountListUtils.getAccountDisplay(context, id).availableForCalls)
				{
					account = new SipProfile(c);
				}
			}
			finally
			{
				c.close();
			}
		}
		return account;
	}

	/**
	 * A registered user of the app for this number (contacts table), named from the phone book when there.
	 */
	public static TLRPC.User PhoneIsTlUser(String phone)
	{
		TLRPC.User user = null;
		Cursor c = ApplicationLoader.applicationContext.getContentResolver().query(VoContact.CONTACTS_URI,
				new String[] {VoManager.USER_ID}, VoManager.PHONE + "=?", new String[] {phone}, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
				{
					user = new TLRPC.User();
					user.id = c.getInt(0);
					user.phone = phone;
					ContactsController.Contact contact = PhoneInPhoneBook(phone);
					if (contact != null)
					{
						user.first_name = contact.first_name;
						user.last_name = contact.last_name;
					}
					else
					{
						user.first_name = phone;
					}
				}
			}
			finally
			{
				c.close();
			}
		}
		return user;
	}

	public static ContactsController.Contact PhoneInPhoneBook(String phone)
	{
		ContactsController.Contact contact = null;
		try
		{
			ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
			Cursor c = cr.query(uri, new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME},
					null, null, null);
			if (c == null)
			{
				return null;
			}
			long contactId;
			try
			{
				if (!c.moveToFirst())
				{
					return null;
				}
				contactId = c.getLong(0);
				contact = new ContactsController.Contact();
				contact.first_name = c.getString(1);
			}
			finally
			{
				c.close();
			}
			Cursor n = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
					ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
					new String[] {Long.toString(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
			if (n != null)
			{
				try
				{
					if (n.moveToFirst() && (n.getString(0) != null || n.getString(1) != null))
					{
						contact.first_name = n.getString(0);
						contact.last_name = n.getString(1);
					}
				}
				finally
				{
					n.close();
				}
			}
		}
		catch (Exception e)
		{
			FileLog.e("tmessages", e);
		}
		return contact;
	}
}
