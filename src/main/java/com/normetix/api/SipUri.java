/*
 * Splits a SIP contact string into display name, scheme, user and domain with one anchored regular
 * expression whose parts are all optional.
 */
package com.normetix.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUri {

	/**
	 * Every part may match empty, so find succeeds on any non-null input and group 3 is never
	 * null.
	 */
	private static final Pattern SIP_CONTACT = Pattern.compile(
			"^\\s*(?:\"?([^\"<]*?)\"?\\s*<)?(?:(sips?|tel):)?([^@>;]*)(?:@([^>;]*))?");

	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String scheme = "";
		public String userName = "";
		public String domain = "";
	}

	/**
	 * Reads "Name" &lt;sip:user@domain&gt;, sip:user@domain or a plain number.
	 */
	public static ParsedSipContactInfos parseSipContact(String sipUri) {
		// Example: "\"Office\" <sip:100@host;transport=udp>" gives Office, sip, 100 and host;
		// "555123" fills only userName; null leaves all four as "".
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (sipUri != null) {
			Matcher m = SIP_CONTACT.matcher(sipUri);
			if (m.find()) {
				infos.displayName = m.group(1) == null ? "" : m.group(1).trim();
				infos.scheme = m.group(2) == null ? "" : m.group(2);
				infos.userName = m.group(3).trim();
				infos.domain = m.group(4) == null ? "" : m.group(4).trim();
			}
		}
		return infos;
	}

	public static CharSequence getPhoneNumber(ParsedSipContactInfos uriInfos) {
		return uriInfos.userName;
	}
}
