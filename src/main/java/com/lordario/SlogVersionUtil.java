/*
 * Static helpers that read the app's version code and name from PackageManager and join them with
 * Build fields into a single semicolon-separated description, which WriteToFile writes as the
 * first line of each new daily log file.
 */
package com.lordario;

import android.content.Context;
import android.os.Build;

public class SlogVersionUtil {
  /**
   * 获取当前版本号
   */
  public static int getVersionCode(Context context) {
    // A null context gives -1, while a failed lookup leaves the result at 0, so the two cases can
    // be told apart.
    if (context == null) {
      return -1;
    }
    int versionCode = 0;
    try {
      versionCode = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /**
   * 获取当前版本名
   */
  public static String getVersionName(Context context) {
    if (context == null) {
      return "";
    }
    // A null context gives "", while a failed lookup returns null.
    String version = null;
    try {
      version = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionName;
    } catch (Exception e) {
    }
    return version;
  }

  /**
   * 获取手机设备信息及应用版本信息
   */
  public static String getDeviceInfo(Context context) {
    // Gives text such as "Brand: x; Device: y; ... Version name:1.0" with no separator after the
    // last item.
    StringBuffer strBf = new StringBuffer();
    strBf.append("Brand: ").append(Build.BRAND).append("; ")
        .append("Device: ").append(Build.DEVICE).append("; ")
        .append("Model: ").append(Build.MODEL).append("; ")
        .append("Id: ").append(Build.ID).append("; ")
        .append("Product: ").append(Build.PRODUCT).append("; ")
        .append("SDK: ").append(Build.VERSION.SDK).append("; ")
        .append("Release: ").append(Build.VERSION.RELEASE).append("; ")
        .append("Incremental: ").append(Build.VERSION.INCREMENTAL).append("; ")
        .append("Version code:").append(getVersionCode(context)).append("; ")
        .append("Version name:").append(getVersionName(context));
    return strBf.toString();
  }
}
