package com.galnorex.mesh.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's store listing.
 */
public class MarketUtils {

    /**
     * Preference key under which the newest version name known for the store listing is kept.
     */
    public static final String KEY_MARKET_VERSION = "market_latest_version";

    /**
     * Runs onNewVersion on the main thread when the store's newest known version is newer than the
     * installed one; does nothing otherwise.
     */
    public static void showVersion(Runnable onNewVersion) {
        String latest = SpUtils.getString(KEY_MARKET_VERSION, "");
        String installed = VersionUtil.getVersionName();
        if (onNewVersion != null && compareVersion(latest, installed) > 0) {
            new Handler(Looper.getMainLooper()).post(onNewVersion);
        }
    }

    /**
     * Opens the app's page in the store app, or in a browser when no store app is installed.
     */
    public static void go2Google(Context context) {
        String pkg = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Dotted version names compared part by part as numbers: "1.10.0" &gt; "1.9". Empty or
     * unreadable parts count as 0.
     */
    static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
