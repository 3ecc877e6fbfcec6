// Stand-in for the SIP engine's service: records calls in the call log and marks active accounts registered.
package com.normetix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CallLog;

import com.normetix.api.ISipService;
import com.normetix.api.SipManager;
import com.normetix.api.SipProfile;

public class SipService extends Service {
	public static final String ACTION_SIP_REQUEST_RESTART = "com.normetix.service.ACTION_SIP_REQUEST_RESTART";

	private final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) {
			ContentValues cv = new ContentValues();
			cv.put(CallLog.Calls.NUMBER, callee);
			cv.put(CallLog.Calls.DATE, System.currentTimeMillis());
			cv.put(CallLog.Calls.DURATION, 0);
			cv.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			cv.put(CallLog.Calls.NEW, 0);
			cv.put("account_id", accountId);
			getContentResolver().insert(SipManager.CALLLOG_URI, cv);
		}
	};

	private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			registrarCuentas();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(restartReceiver, new IntentFilter(ACTION_SIP_REQUEST_RESTART));
		registrarCuentas();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(restartReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Replaces the accounts_status rows with one "registered" row (status_code 200) per active account. */
	private void registrarCuentas() {
		ContentResolver cr = getContentResolver();
		cr.delete(SipProfile.ACCOUNT_STATUS_URI, null, null);
		Cursor c = cr.query(SipProfile.ACCOUNT_URI, new String[] {"id", "reg_timeout"}, "active=?", new String[] {"1"}, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put("id", c.getLong(0));
				cv.put("status_code", 200);
				cv.put("status_text", "OK");
				cv.put("expires", c.getInt(1) > 0 ? c.getInt(1) : 300);
				cr.insert(SipProfile.ACCOUNT_STATUS_URI, cv);
			}
		} finally {
			c.close();
		}
	}
}
