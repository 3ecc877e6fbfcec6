// Stand-in for the messenger framework's AndroidUtilities: UI-thread posting, dp, keyboard and asset fonts.
package org.telegram.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.normetix.messenger.ApplicationLoader;

import java.util.HashMap;

public class AndroidUtilities {
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public static int dp(float value) {
        return (int) Math.ceil(ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density * value);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void clearDrawableAnimation(View view) {
        if (view instanceof AbsListView && ((AbsListView) view).getSelector() != null) {
            ((AbsListView) view).getSelector().setState(new int[]{});
        }
    }

    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                // A font that fails to load throws here, unlike the messenger framework's version,
                // which logs the failure and returns null.
                typefaceCache.put(assetPath, Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath));
            }
            return typefaceCache.get(assetPath);
        }
    }
}
