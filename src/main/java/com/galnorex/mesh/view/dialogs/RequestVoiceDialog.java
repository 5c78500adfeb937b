/*
 * Shows a fixed-width two-button dialog with a caller-supplied title and content, and reports the
 * choice through ConfirmDialog OK and cancel listeners. show() fills in the text and wires the
 * buttons only when it builds the view, then caches it. A later show() on a cached dialog shows it
 * again with the earlier text and ignores the new arguments. Either button calls its listener and
 * then hides the dialog without clearing the cache. dismiss() clears the cache even when the
 * dialog is already hidden, so calling it before show() makes the next build use the new text.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;

public class RequestVoiceDialog {

    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;
    private ConfirmDialog.OnDialogCancelClickListener cancelListener;
    /**
     * Kept separate from cancelListener. Either may be null, and each is read at click time, so
     * setting one after show() still takes effect.
     */
    private ConfirmDialog.OnDialogOkClickListener okListener;


    public void show(final Context context, String title, String content) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View dialog_enable_ble = View.inflate(context, R.layout.dialog_request_voice, null);
                // 根据id在布局中找到控件对象
                Button btn_enable_ble_cancel = (Button) dialog_enable_ble.findViewById(R.id.btn_enable_ble_cancel);
                Button btn_enable_ble_ok = (Button) dialog_enable_ble.findViewById(R.id.btn_enable_ble_ok);

                TextView tvDialogTitle = (TextView) dialog_enable_ble.findViewById(R.id.title);
                // title and content are applied only here, when the view is freshly built.
                tvDialogTitle.setText(title);

                TextView tvDialogContent = (TextView) dialog_enable_ble.findViewById(R.id.content);
                tvDialogContent.setText(content);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(dialog_enable_ble);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                params.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // 设置按钮的点击事件
                btn_enable_ble_ok.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        // The listener runs before the dialog hides, and the dialog stays cached
                        // afterwards.
                        if (okListener != null) {
                            okListener.onOk();
                        }
                        mAlertDialog.dismiss();
                    }
                });

                btn_enable_ble_cancel.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                        mAlertDialog.dismiss();
                    }
                });

                mAlertDialog.show();
                this.context = context;
            }
            // False right after the first build. It shows again a cached dialog that a button hid,
            // keeping that dialog's old title and content.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void setCancelListener(ConfirmDialog.OnDialogCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(ConfirmDialog.OnDialogOkClickListener okListener) {
        this.okListener = okListener;
    }

    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // Outside the isShowing check, so a dialog hidden by a button is also forgotten and
            // the next show() rebuilds it with the new title and content.
            mAlertDialog = null;
        });
    }

    public interface OnDialogCancelClickListener {
        void onOk();

        void onCancel();
    }
}
