/*
 * Shows a full-width memo entry dialog that caps its text at 70 characters and hands the text to a
 * listener only after a second confirmation. show() builds the view once on the handler's thread
 * and caches it in mAlertDialog. Later calls reuse that dialog and only show it again. Typing or
 * saving past 70 characters opens a ConfirmDialog warning. A save within the limit opens a
 * ConfirmDialog whose OK passes the text to onSave. The close icon hides the dialog but keeps it
 * cached; dismiss() is what drops it, so the next show() inflates a new view.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.view.ConfirmDialog;

public class MultiVueCreateMemoDialog {

    private Dialog mAlertDialog;
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
     * object, and every show and dismiss runs there in the order it was posted.
     */
    private Handler handler = new Handler();
    private Context context;
    private OnSelectListener cancelListener;
    private TextView btnOk;

    public void show(final Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View inflate = View.inflate(context, R.layout.dialog_multi_vue_create_memo, null);
                btnOk = inflate.findViewById(R.id.mvSave);
                EditText et = inflate.findViewById(R.id.etMultiVueInput);
                ImageView ivClose = inflate.findViewById(R.id.ivMultiVueLeftIv);
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Checked on every edit, so each further keystroke or paste past 70
                        // characters opens another warning dialog; the text itself is not trimmed.
                        if (charSequence.length() > 70) {
                            showOverLengthDialog();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(true);
                mAlertDialog.setContentView(inflate);
                mAlertDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                btnOk.setOnClickListener(view -> {
                    // Same 70-character limit as the watcher. For example, 71 characters shows the
                    // warning and saves nothing, while 70 goes on to the save confirmation.
                    if (et.getText().toString().length() > 70) {
                        showOverLengthDialog();
                    } else {
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            showConfirmSaveDialog(et.getText().toString());
                        }
                    }
                });

                ivClose.setOnClickListener(view -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                });

                mAlertDialog.show();
                // Stored after show() but in the same posted task, so it is set before any click
                // or text change can reach the warning or save dialogs that read it.
                this.context = context;
            }
            // On the first build the dialog is already showing and this does nothing. It shows
            // again a cached dialog that the close icon or an outside touch has hidden.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    private void showOverLengthDialog() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show();
        dialog.setCancelEnabled(false);
        dialog.setConfirmTitle(R.string.dialog_title_create_memo_over_70);
    }

    private void showConfirmSaveDialog(String txt) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_title_create_memo_confirm_save);
        dialog.setOk(R.string.save);
        // The text is captured when the confirmation opens. If no listener has been set,
        // confirming saves nothing.
        dialog.setOkListener(() -> {
            if (cancelListener != null) {
                cancelListener.onSave(txt);
            }
        });
    }

    public void setSelectListener(OnSelectListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void dismiss() {
        handler.post(() -> {
            // Only a showing dialog is cleared. One already hidden by the close icon stays cached
            // and is reused by the next show().
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }

    public interface OnSelectListener {
        void onLeftClick();

        void onSave(String text);
    }

}
