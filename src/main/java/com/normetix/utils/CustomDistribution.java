/*
 * Supplies the fixed user agent string "Normetix".
 */
package com.normetix.utils;

public class CustomDistribution {
	public static String getUserAgent() {
		return "Normetix";
	}
}
