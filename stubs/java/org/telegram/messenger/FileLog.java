// Stand-in for the messenger framework's FileLog: writes to the Android log.
package org.telegram.messenger;

import android.util.Log;

public class FileLog {
    public static void e(String tag, String message) {
        Log.e(tag, message == null ? "null" : message);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
