/*
 * Wraps one private SharedPreferences file for saving, reading and removing primitive values by
 * key. Each call opens the file by the same name and mode, and writes go through commit, which
 * saves synchronously. Settings uses put to record the crash flag under KEY_IS_CRASH.
 */
package com.lordario;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
  private static final String file_name = "sp_name";
  public static final String KEY_IS_CRASH = "KEY_IS_CRASH";
  private static final int sp_mode = Context.MODE_PRIVATE;

  /**
   * 保存数据。
   */
  public static boolean put(Context context, String key, Object object) {
    // The value's runtime type picks the editor method; any other type is cast to Long, so a
    // Double throws ClassCastException and null fails when the Long is unboxed.
    SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
    SharedPreferences.Editor editor = sp.edit();
    if (object instanceof String) {
      editor.putString(key, (String) object);
    } else if (object instanceof Boolean) {
      editor.putBoolean(key, (Boolean) object);
    } else if (object instanceof Float) {
      editor.putFloat(key, (Float) object);
    } else if (object instanceof Integer) {
      editor.putInt(key, (Integer) object);
    } else {
      editor.putLong(key, (Long) object);
    }
    // commit saves synchronously and reports whether the write succeeded.
    return editor.commit();

  }
  /**
   * 保存数据。
   */
  public static void putString(Context context, String key, String value) {
    SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
    SharedPreferences.Editor editor = sp.edit();
    // The success flag returned by commit is not passed back to the caller.
    editor.putString(key, value).commit();

  }

  /**
   * 读取数据
   */
  public static String getString(Context context, String key, String defaultObject) {
    SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
    // The default is returned when the key is absent; a key stored with a different type makes
    // SharedPreferences throw ClassCastException.
    return sp.getString(key, defaultObject);
  }
  /**
   * 读取数据
   */
  public static int  getInt(Context context, String key, int defaultObject) {
    SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
    return sp.getInt(key, defaultObject);
  }
  /**
   * 读取数据
   */
  public static long getLong(Context context, String key, long defaultObject) {
    SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
    return sp.getLong(key, defaultObject);
  }
  /**
   * 读取数据
   */
  public static boolean  getBoolean(Context context, String key, boolean defaultObject) {
    SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
    return sp.getBoolean(key, defaultObject);
  }
  /**
   * 删除
   */
  public static void remove(Context context, String key) {
    SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
    SharedPreferences.Editor editor = sp.edit();
    // Removing a key that is absent leaves the file unchanged.
    editor.remove(key);
    editor.commit();
  }
}
