/*
 * Shows a brief success message on a transparent window that closes itself. Showing starts a
 * one-second RxJava timer that dismisses the dialog, and dismissing disposes of that timer. Back
 * presses and outside touches cannot cancel it.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.galnorex.ble.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SuccessTipDialog extends Dialog {
    TextView contentTv;
    Disposable subscribe;

    public SuccessTipDialog(Context context) {
        super(context);
    }

    public SuccessTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SuccessTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_add_successful);
        contentTv = findViewById(R.id.contentTv);
        // The timer starts on every show, so a dialog shown again gets a fresh one-second
        // countdown.
        setOnShowListener(dialog -> timer());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Disposing cancels a pending timer when the dialog is dismissed before the second has
        // passed.
        setOnDismissListener(dialog -> subscribe.dispose());
    }

    private void timer() {
        subscribe = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> dismiss());
    }

    public void setContentTv(int resId) {
        contentTv.setText(resId);
    }
}
