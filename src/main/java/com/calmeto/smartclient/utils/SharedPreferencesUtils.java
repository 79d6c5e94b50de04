package com.calmeto.smartclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file. Strings and ints are kept under separate keys.
 */
public class SharedPreferencesUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("smartclient", Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void setData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * "" when the key is missing.
     */
    public static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getData(Context context, String key) {
        return get(context, key);
    }

    /**
     * -1 when the key is missing.
     */
    public static int getsum(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static void setsum(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void removeData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * false when the key is missing.
     */
    public static boolean getSplash(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setSplash(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
