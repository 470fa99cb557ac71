/*
 * Boolean flags stored in a preferences file named "flags", apart from the "settings" file that
 * AppUtils uses for ints.
 */
package utils;

import android.content.Context;

/**
 * One-time flags kept in the app's shared preferences.
 */
public class PrefUtils {
    private static final String PREFS = "flags";

    public static boolean getFlag(String key, boolean defaultValue, Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * This only ever writes true, asynchronously through apply; nothing here clears a flag.
     */
    public static void setFlag(String key, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
