/*
 * Reports whether the device can place cellular calls: it must have the telephony feature and a
 * TelephonyManager whose phone type is not PHONE_TYPE_NONE.
 */
package com.normetix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class Compatibility {
	public static boolean canMakeGSMCall(Context context) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
}
