package com.galnorex.mesh.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galnorex.mesh.net.NetworkApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's store listing.
 */
public class MarketUtils {

    /**
     * Asks the app's server for the newest app version (NetworkApi, AppVersion.txt) and runs
     * onNewVersion on the main thread when its version code is above the installed one. Nothing
     * happens when the server cannot be reached or has nothing newer.
     */
    public static Disposable showVersion(Runnable onNewVersion) {
        return NetworkApi.getAPI().appVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (onNewVersion != null && response != null
                            && response.androidVersionCode > VersionUtil.getVersionCode()) {
                        onNewVersion.run();
                    }
                }, Throwable::printStackTrace);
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
}
