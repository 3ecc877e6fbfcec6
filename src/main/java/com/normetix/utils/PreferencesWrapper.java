/*
 * Writes settings into the private "sip_prefs" SharedPreferences. Each change is applied at once,
 * except between startEditing and endEditing, where changes gather in one shared editor that is
 * applied once.
 */
package com.normetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesWrapper {
	private final SharedPreferences prefs;
	/**
	 * Non-null only while a batch is open.
	 */
	private SharedPreferences.Editor editor;

	public PreferencesWrapper(Context context) {
		prefs = context.getSharedPreferences("sip_prefs", Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor edit() {
		return editor != null ? editor : prefs.edit();
	}

	/**
	 * Outside a batch the one-off editor is applied immediately; inside one, changes wait for
	 * endEditing.
	 */
	private void save(SharedPreferences.Editor e) {
		if (e != editor) {
			e.apply();
		}
	}

	public void setPreferenceStringValue(String key, String value) {
		save(edit().putString(key, value));
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		save(edit().putBoolean(key, value));
	}

	public void setPreferenceFloatValue(String key, float value) {
		save(edit().putFloat(key, value));
	}

	public void setCodecPriority(String codecName, String type, String value) {
		// Example key: type "nb" and codec "PCMU" give "codec_nb_PCMU".
		setPreferenceStringValue("codec_" + type + "_" + codecName, value);
	}

	public void resetAllDefaultValues() {
		// Uses its own editor and applies the clear at once, even during a batch; puts still held
		// by the batch are applied later by endEditing and survive.
		prefs.edit().clear().apply();
	}

	public void startEditing() {
		// Calling this again replaces the editor, and changes held in the previous one are never
		// applied.
		editor = prefs.edit();
	}

	public void endEditing() {
		if (editor != null) {
			editor.apply();
			editor = null;
		}
	}
}
