/*
 * Two static helpers: one accepts a string only if it is four dot-separated integers, with the
 * first and last from 1 to 255 and the middle two from 0 to 255; the other builds a version string
 * for the running app from the package manager.
 */
package com.brisarix.smarthome.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utility {

    //判断IP地址的合法性
    //return true，合法
    public static boolean checkIp(String ip) {
        if (ip != null && ip.length() > 0) {
            // Only dots separate the parts, and trailing empty parts are kept, so "1.2.3.4."
            // does not yield four parts.
            String[] ips = ip.split("\\.", -1);
            // Exactly four parts are required, so "1.2.3" fails here. An empty part, as in
            // "1..2.3", fails in parseInt below.
            if (ips.length != 4) return false;
            int[] ipInt = new int[4];
            try {
                ipInt[0] = Integer.parseInt(ips[0]);
                ipInt[1] = Integer.parseInt(ips[1]);
                ipInt[2] = Integer.parseInt(ips[2]);
                ipInt[3] = Integer.parseInt(ips[3]);
            } catch (Exception e) {
                return false;
            }
            if (ipInt[0] <= 0 || ipInt[0] > 255 || ipInt[3] <= 0 || ipInt[3] > 255)
                return false;

            for (int i = 0; i < 4; i++) {
                if (ipInt[i] < 0 || ipInt[i] > 255)
                    return false;
            }
            return true;
        }

        return false;
    }

    //获取app版本号和名称
    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();  //获得PackageManager对象
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Gives the version code, two spaces, then the version name; code 12 and name "1.4"
            // give "12  1.4". When the package is not found, the empty string is returned.
            version = packInfo.versionCode + "  " + packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
