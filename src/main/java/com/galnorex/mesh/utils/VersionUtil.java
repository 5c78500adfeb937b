/*
 * Reads the app's own version code and name from the PackageManager and joins them with the
 * device's build properties into one descriptive line of text.
 */
package com.galnorex.mesh.utils;

import android.content.Context;
import android.os.Build;

import com.calterex.csrmeshdemo2.App;

/**
 * app版本工具类
 */
public class VersionUtil {

    /**
     * Returns 0 when the package lookup throws, after printing the stack trace.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            Context context = App.get().getApplicationContext();
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when the lookup throws; the exception is swallowed without logging.
     */
    public static String getVersionName() {
        String versionName =  null;
        try {
            Context context = App.get().getApplicationContext();
            versionName =  context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Produces "Key: value; " pairs from android.os.Build fields and ends with the version name,
     * with no trailing separator; a failed name lookup appears as "null".
     */
    public static String getDeviceInfo(){
        StringBuffer sb = new StringBuffer();
        sb.append("Brand: ").append(Build.BRAND).append("; ")
                .append("Device: ").append(Build.DEVICE).append("; ")
                .append("Model: ").append(Build.MODEL).append("; ")
                .append("Id: ").append(Build.ID).append("; ")
                .append("Product: ").append(Build.PRODUCT).append("; ")
                .append("SDK: ").append(Build.VERSION.SDK).append("; ")
                .append("Release: ").append(Build.VERSION.RELEASE).append("; ")
                .append("Incremental: ").append(Build.VERSION.INCREMENTAL).append("; ")
                .append("Version code:").append(getVersionCode()).append("; ")
                .append("Version name:").append(getVersionName()).toString();
        return sb.toString();

    }

}
