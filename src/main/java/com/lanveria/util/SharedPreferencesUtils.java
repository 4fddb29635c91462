/*
 * Reads one value from the app's private preference file. The typed getter is chosen by the
 * runtime type of the default value.
 */
package com.lanveria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences; a value is read with the type of its default.
 */
public class SharedPreferencesUtils {

    public static final String FILE_NAME = "share_data";

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            // The stored value must have the same type as the default; for example, a stored int
            // read with a Long default throws ClassCastException.
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Anything else, including a null default, is read as a String; a default of another type,
        // such as a Double, throws ClassCastException at this cast.
        return sp.getString(key, (String) defaultObject);
    }
}
