// Stand-in for the messenger framework's PhoneFormat: only the digits of a phone number.
package org.telegram.PhoneFormat;

public class PhoneFormat {
    public static String stripExceptNumbers(String str) {
        return str == null ? null : str.replaceAll("[^0-9]", "");
    }
}
