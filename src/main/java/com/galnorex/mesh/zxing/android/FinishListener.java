/*
 * Dialog listener that finishes the given activity both when any button of the dialog is clicked
 * and when the dialog is cancelled; both callbacks go through run.
 */
package com.galnorex.mesh.zxing.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog it listens to is confirmed or cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    private void run() {
        activityToFinish.finish();
    }
}
