package com.galnorex.mesh.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Warning with a title, a message and a single OK button that closes it. Setters chain:
 * {@code new AlertTipForOneButtonDialog(context).setTitle(..).setWarnContent(..).show()}.
 */
public class AlertTipForOneButtonDialog {

    private final Context context;
    private CharSequence title;
    private CharSequence warnContent;

    public AlertTipForOneButtonDialog(Context context) {
        this.context = context;
    }

    public AlertTipForOneButtonDialog setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public AlertTipForOneButtonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertTipForOneButtonDialog setWarnContent(int resId) {
        return setWarnContent(context.getString(resId));
    }

    public AlertTipForOneButtonDialog setWarnContent(String content) {
        this.warnContent = content;
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(warnContent)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .setCancelable(false)
                .create();
        dialog.show();
    }
}
