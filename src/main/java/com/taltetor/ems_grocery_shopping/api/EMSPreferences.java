/*
 * Typed get and put wrappers over one SharedPreferences file named after the library package.
 * Writes use apply, so the in-memory values change at once and the disk write happens in the
 * background.
 */
package com.taltetor.ems_grocery_shopping.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltetor.ems_grocery_shopping.BuildConfig;

/**
 * EMS's own preferences file, apart from the host app's.
 */
public class EMSPreferences {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(BuildConfig.LIBRARY_PACKAGE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Like every getter here, throws ClassCastException if the key holds a value of another
        // type.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String... keys) {
        // One editor for all keys, so they are removed in a single apply; absent keys are ignored,
        // and passing no keys leaves the file as it is.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
