// Stand-in for the messenger's sign-in: the signed-in messenger user, kept in SharedPreferences.
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import com.normetix.messenger.ApplicationLoader;

public class UserConfig {
    private static SharedPreferences preferencias() {
        return ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new User from the preferences on each call, so edits to the result are not kept,
     * unlike the framework's single held user.
     */
    public static TLRPC.User getCurrentUser() {
        SharedPreferences p = preferencias();
        if (!p.contains("id")) {
            return null;
        }
        TLRPC.User user = new TLRPC.User();
        user.id = p.getInt("id", 0);
        user.access_hash = p.getLong("access_hash", 0);
        user.first_name = p.getString("first_name", "");
        user.last_name = p.getString("last_name", "");
        user.phone = p.getString("phone", "");
        return user;
    }

    public static void setCurrentUser(TLRPC.User user) {
        SharedPreferences.Editor editor = preferencias().edit().clear();
        if (user != null) {
            editor.putInt("id", user.id).putLong("access_hash", user.access_hash).putString("first_name", user.first_name)
                    .putString("last_name", user.last_name).putString("phone", user.phone);
        }
        editor.commit();
    }

    public static int getClientUserId() {
        TLRPC.User user = getCurrentUser();
        return user != null ? user.id : 0;
    }

    public static boolean isClientActivated() {
        return getCurrentUser() != null;
    }
}
