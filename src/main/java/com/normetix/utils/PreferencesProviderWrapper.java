/*
 * Adds nothing to PreferencesWrapper and works on the same "sip_prefs" file.
 */
package com.normetix.utils;

import android.content.Context;

public class PreferencesProviderWrapper extends PreferencesWrapper {
	public PreferencesProviderWrapper(Context context) {
		super(context);
	}
}
