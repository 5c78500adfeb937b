package com.calterex.csrmeshdemo2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calterex.csrmeshdemo2.App;

/**
 * Shows a short Toast from any thread: the Toast is made and shown on the main thread. Without a
 * Context the running App is used.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        final Context context = App.get();
        show(context, context.getString(resId));
    }

    public static void showToast(String message) {
        show(App.get(), message);
    }

    public static void showToast(Context context, String message) {
        show(context != null ? context.getApplicationContext() : App.get(), message);
    }

    private static void show(final Context context, final String message) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            MAIN_HANDLER.post(toast);
        }
    }
}
