/*
 * Models one SIP account row. The Cursor constructor reads a few columns from a query on
 * ACCOUNT_URI, and getDbContentValues turns the settings fields into column values for insert or
 * update. proxies is stored as one pipe-joined text column and split again on read, so a proxy
 * entry must not contain "|".
 */
package com.normetix.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class SipProfile {

	/**
	 * Item URIs under ACCOUNT_STATUS_URI are formed by appending an account id, with one status
	 * row per account.
	 */
	public static final Uri ACCOUNT_URI = Uri.parse("content://com.normetix.db/accounts");
	public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://com.normetix.db/accounts_status");

	/**
	 * Filled only from a cursor; getDbContentValues never writes it, so an insert gets a new row
	 * id from the provider's autoincrement key.
	 */
	public long id;
	public String wizard;
	public String display_name;
	/**
	 * Boxed so it can be null; put then stores SQL NULL.
	 */
	public Integer transport;
	public boolean active;
	public int priority;
	public String acc_id;
	public String reg_uri;
	public int publish_enabled;
	public String pidf_tuple_id;
	public int reg_timeout;
	public int reg_delay_before_refresh;
	public int ka_interval;
	public boolean allow_contact_rewrite;
	public boolean allow_via_rewrite;
	public boolean allow_sdp_nat_rewrite;
	public int use_srtp;
	public int use_zrtp;
	public String[] proxies;
	public int reg_use_proxy;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public boolean initial_auth;
	public String auth_algo;
	public boolean mwi_enabled;
	public int ipv6_media_use;
	public boolean use_rfc5626;
	public int rtp_port;
	public String rtp_public_addr;
	public String rtp_bound_addr;
	public int sip_stun_use;
	public int media_stun_use;
	public int ice_cfg_enable;
	public int turn_cfg_enable;

	public SipProfile() {
	}

	/**
	 * Reads only id, acc_id, reg_uri, proxy, display_name, wizard and active, each only when the
	 * cursor has that column, so a narrow projection works. All other fields keep their Java
	 * defaults of 0, false or null.
	 */
	public SipProfile(Cursor c) {
		int i;
		if ((i = c.getColumnIndex("id")) >= 0) id = c.getLong(i);
		if ((i = c.getColumnIndex("acc_id")) >= 0) acc_id = c.getString(i);
		if ((i = c.getColumnIndex("reg_uri")) >= 0) reg_uri = c.getString(i);
		// A null or empty proxy leaves proxies null; "a|b" becomes two entries.
		if ((i = c.getColumnIndex("proxy")) >= 0 && !TextUtils.isEmpty(c.getString(i))) proxies = c.getString(i).split("\\|");
		if ((i = c.getColumnIndex("display_name")) >= 0) display_name = c.getString(i);
		if ((i = c.getColumnIndex("wizard")) >= 0) wizard = c.getString(i);
		// Only a stored 1 counts as active; any other value gives false.
		if ((i = c.getColumnIndex("active")) >= 0) active = c.getInt(i) == 1;
	}

	/** The user part of acc_id ("sip:user@domain"). */
	public String getSipUserName() {
		// Example: acc_id "sip:100@host" gives "100"; a null acc_id gives "".
		return SipUri.parseSipContact(acc_id).userName;
	}

	public String getProfileName() {
		return display_name;
	}

	/**
	 * Writes every accounts column except id and default_uri_scheme, so an insert leaves the
	 * latter at the table default 'sip'. Booleans are stored as 1 or 0.
	 */
	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("active", active ? 1 : 0);
		cv.put("wizard", wizard);
		cv.put("display_name", display_name);
		cv.put("priority", priority);
		cv.put("acc_id", acc_id);
		cv.put("reg_uri", reg_uri);
		cv.put("publish_enabled", publish_enabled);
		cv.put("pidf_tuple_id", pidf_tuple_id);
		cv.put("reg_timeout", reg_timeout);
		cv.put("reg_delay_before_refresh", reg_delay_before_refresh);
		cv.put("ka_interval", ka_interval);
		cv.put("allow_contact_rewrite", allow_contact_rewrite ? 1 : 0);
		cv.put("allow_via_rewrite", allow_via_rewrite ? 1 : 0);
		cv.put("allow_sdp_nat_rewrite", allow_sdp_nat_rewrite ? 1 : 0);
		cv.put("use_srtp", use_srtp);
		cv.put("use_zrtp", use_zrtp);
		// Null proxies store NULL; {"a","b"} stores "a|b", which the Cursor constructor splits
		// back into two entries.
		cv.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
		cv.put("reg_use_proxy", reg_use_proxy);
		cv.put("realm", realm);
		cv.put("username", username);
		cv.put("data", data);
		cv.put("scheme", scheme);
		cv.put("datatype", datatype);
		cv.put("initial_auth", initial_auth ? 1 : 0);
		cv.put("auth_algo", auth_algo);
		cv.put("mwi_enabled", mwi_enabled ? 1 : 0);
		cv.put("transport", transport);
		cv.put("ipv6_media_use", ipv6_media_use);
		cv.put("use_rfc5626", use_rfc5626 ? 1 : 0);
		cv.put("rtp_port", rtp_port);
		cv.put("rtp_public_addr", rtp_public_addr);
		cv.put("rtp_bound_addr", rtp_bound_addr);
		cv.put("sip_stun_use", sip_stun_use);
		cv.put("media_stun_use", media_stun_use);
		cv.put("ice_cfg_enable", ice_cfg_enable);
		cv.put("turn_cfg_enable", turn_cfg_enable);
		return cv;
	}
}
