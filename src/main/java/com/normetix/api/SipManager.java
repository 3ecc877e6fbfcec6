/*
 * Holds the content URI of the call log table served by the app's provider.
 */
package com.normetix.api;

import android.net.Uri;

public class SipManager {
	public static final Uri CALLLOG_URI = Uri.parse("content://com.normetix.db/calllogs");
}
