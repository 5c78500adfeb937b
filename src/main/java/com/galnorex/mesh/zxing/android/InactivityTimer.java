/*
 * Closes the scan screen after five minutes without activity while the device runs on battery. A
 * delayed finishTask is posted on the main looper; onActivity reposts it, and cancel removes it.
 * Between onResume and onPause a receiver for battery broadcasts restarts the count on battery and
 * cancels it on external power. shutdown only removes the pending task.
 */
package com.galnorex.mesh.zxing.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Finishes the scan screen after five minutes without a scan while the phone runs on battery.
 * onActivity restarts the count; on external power the count is held.
 */
public final class InactivityTimer {

    private static final String TAG = InactivityTimer.class.getSimpleName();

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    /**
     * On the main looper, so the activity is finished on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver powerStatusReceiver = new PowerStatusReceiver();
    private boolean registered;
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Finishing activity due to inactivity");
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        // The count starts as soon as the timer exists, before any onResume.
        onActivity();
    }

    /** A scan or a touch happened: the count starts again. */
    public void onActivity() {
        // Removing first keeps at most one finish task pending.
        cancel();
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        cancel();
        // The flag prevents unregistering twice, which Android rejects with an exception.
        if (registered) {
            activity.unregisterReceiver(powerStatusReceiver);
            registered = false;
        } else {
            Log.w(TAG, "PowerStatusReceiver was never registered?");
        }
    }

    public void onResume() {
        if (registered) {
            Log.w(TAG, "PowerStatusReceiver was already registered?");
        } else {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // a system broadcast: it reaches a receiver that is not exported
                activity.registerReceiver(powerStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(powerStatusReceiver, filter);
            }
            registered = true;
        }
        // The count restarts on each resume; the battery broadcast is sticky, so the receiver also
        // learns the current power state at once and cancels the count when plugged in.
        onActivity();
    }

    public void shutdown() {
        // The receiver stays registered; onPause is what unregisters it.
        cancel();
    }

    private void cancel() {
        handler.removeCallbacks(finishTask);
    }

    private final class PowerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 0 means the phone runs on battery
                boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                if (onBatteryNow) {
                    onActivity();
                } else {
                    cancel();
                }
            }
        }
    }
}
