/*
 * Wraps the private SharedPreferences file "config". Every call fetches it again from the App
 * context.
 */
package cn.ke51.ride.helper.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ke51.ride.helper.App;

/**
 * The app's settings (SharedPreferences "config"). A missing string reads as "".
 */
public class SPUtils {
    private static SharedPreferences sp() {
        return App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply() changes the in-memory values at once, so a read straight after sees the new
        // value; the disk write happens in the background.
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        // The default comes back only when the key was never stored.
        return sp().getString(key, defValue);
    }

    public static boolean getBool(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
