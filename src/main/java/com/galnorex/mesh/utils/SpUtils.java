/*
 * Reads and writes simple values in one private SharedPreferences file named "sp_name", using the
 * application context captured when the class is first loaded. put picks the typed setter from the
 * value's runtime class and commits synchronously. The getters return the supplied default when
 * the key is absent.
 */
package com.galnorex.mesh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calterex.csrmeshdemo2.App;

/**
 * 偏好设置存储工具
 */

public class SpUtils {

    private static final String file_name = "sp_name";
    private static final int sp_mode = Context.MODE_PRIVATE;
    private static Context mcontext = App.get();
    public static final String CRASH_KEY = "CRASH_KEY";

    /**
     * Returns the result of commit. An empty String is not written, though commit still runs, so
     * an old value under that key stays. A value that is not a String, Boolean, Float or Integer
     * is cast to Long, so any other type throws ClassCastException.
     */
    public static boolean put(String key, Object val) {
        SharedPreferences.Editor editor = mcontext.getSharedPreferences(file_name, sp_mode).edit();
        if (val instanceof String) {
            if (!TextUtils.isEmpty((String) val)) {
                editor.putString(key, (String) val);
            }
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else {
            editor.putLong(key, (Long) val);
        }
        return editor.commit();
    }

    public static String getString(String key, String defualt) {
        return mcontext.getSharedPreferences(file_name, sp_mode)
                .getString(key, defualt);
    }

    public static int getInt(String key, int defualt) {
        return mcontext.getSharedPreferences(file_name, sp_mode)
                .getInt(key, defualt);
    }

    public static boolean getBoolean(String key, boolean defualt) {
        return mcontext.getSharedPreferences(file_name, sp_mode)
                .getBoolean(key, defualt);
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = mcontext.getSharedPreferences(file_name, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
}
