/*
 * Reads string and string-array resources in a chosen locale rather than the device's. It loads
 * the resources of the package named in APPNAME through the PackageManager and switches their
 * configuration locale before each lookup. Single strings fall back to ERROR_LABEL on any failure,
 * while arrays fall back to the caller's own resources in its current locale. The Chinese and
 * English helpers fix the locale to zh-CN or en-US.
 */
package com.galnorex.mesh.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 工具类
 */

public class LanguageUtil {
    public static final String TAG = "LanguageUtil";

    /** 默认的错误标签*/
    public static final String ERROR_LABEL = "";
    private static final String DEFAULT_LANGUAGE = "en";
    private static final String DEFAULT_COUNTRY = "US";
    /**
     * Package whose resources are loaded; every resId passed in must exist in that package's
     * resources.
     */
    private static final String APPNAME="com.galnorex.ble";

    /** 获取指定语言的字符串*/
    public static String getStringByLocale(Context SrcApp, int resId, String language,
                                           String country) {
        Resources res = getApplicationResource(SrcApp.getApplicationContext().getPackageManager(), APPNAME,
                new Locale(language, country));
        // Null only when the package is not installed, as caught in getApplicationResource.
        if (res == null) {
            return ERROR_LABEL;
        }
        try {
            return res.getString(resId);
        } catch (Exception e) {
            return ERROR_LABEL;
        }
    }

    /** 获取指定语言的字符串*/
    public static String[] getArrayByLocale(Context SrcApp, int resId, String language,
                                            String country) {
        Resources res = getApplicationResource(SrcApp.getApplicationContext().getPackageManager(), APPNAME,
                new Locale(language, country));
        // This fallback reads the array in the caller's current locale and can itself throw if the
        // id is missing.
        if (res == null) {
            return SrcApp.getResources().getStringArray(resId);
        }
        try {
            return res.getStringArray(resId);
        } catch (Exception e) {
            return  SrcApp.getResources().getStringArray(resId);
        }
    }

    public static String[] getStringArrayToCn(Context context ,int resId){
        return getArrayByLocale(context,resId,"zh","CN");
    }

    public static String[] getStringArrayToEnglish(Context context ,int resId){
        return getArrayByLocale(context,resId,"en","US");
    }

    /** 获取中文的字符串*/
    public static String getStringToCn(Context context ,int resId){
        return getStringByLocale(context,resId,"zh","CN");
    }

    /** 获取英文的字符串*/
    public static String getStringToEnglish(Context context ,int resId){
        return getStringByLocale(context,resId,"en","US");
    }

    /** 获取指定的包名、指定语言的Resource对象*/
    private static Resources getApplicationResource(PackageManager pm, String packageName,
                                                    Locale locale) {
        // Resources are fetched and relocalized on every call, and a missing package is reported
        // as null instead of an exception.
        Resources res = null;
        try {
            res = pm.getResourcesForApplication(packageName);
            updateResource(res, locale);
        } catch (PackageManager.NameNotFoundException e) {
            res = null;
        }
        return res;
    }

    /** 设置Resource对象的国家语言信息*/
    private static void updateResource(Resources res, Locale locale) {
        Configuration cfg = res.getConfiguration();
        cfg.locale = locale;
        res.updateConfiguration(cfg, null);
    }
}
