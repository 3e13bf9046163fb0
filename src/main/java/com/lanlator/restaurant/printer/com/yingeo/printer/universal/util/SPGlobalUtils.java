package com.lanlator.restaurant.printer.com.yingeo.printer.universal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;

/**
 * The printer SDK's key-value store, one SharedPreferences file. Values are typed by the default
 * (get) or the value (put): String, Integer, Boolean, Long or Float; anything else is stored as
 * its toString().
 */
public class SPGlobalUtils {

    private static final String FILE_NAME = "printer_sdk_global";

    private static SharedPreferences prefs() {
        Context context = WtPrinterSdk.mContext != null ? WtPrinterSdk.mContext : App.getInstance();
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * The stored value of the default's type, or the default when there is none (or no context).
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (sp == null || !sp.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
