// Stand-in for the messenger framework's LocaleController: texts come from the app's string resources.
package org.telegram.android;

import com.normetix.messenger.ApplicationLoader;

public class LocaleController {
    public static boolean isRTL = false;

    public static String getString(String key, int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }
}
