package com.normetix.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.normetix.R;
import com.normetix.api.SipProfile;

import org.telegram.android.LocaleController;

public class AccountListUtils {

	public static class AccountStatusDisplay {
		public String statusLabel;
		public boolean availableForCalls;
	}

	/**
	 * Reads the account's accounts_status row (id, status_code, status_text, expires): registered when
	 * status_code is 200 with expires above 0; registering while there is no row or a provisional code (below 200).
	 */
	public static AccountStatusDisplay getAccountDisplay(Context context, long accountId) {
		AccountStatusDisplay display = new AccountStatusDisplay();
		display.statusLabel = LocaleController.getString("acct_registering", R.string.acct_registering);
		Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, accountId),
				null, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					int code = c.getInt(c.getColumnIndex("status_code"));
					display.availableForCalls = code == 200 && c.getInt(c.getColumnIndex("expires")) > 0;
					if (code >= 200) {
						String text = c.getString(c.getColumnIndex("status_text"));
						display.statusLabel = text == null ? "" : text;
					}
				}
			} finally {
				c.close();
			}
		}
		return display;
	}
}
