/*
 * Shows a fixed-width prompt with OK and Cancel buttons, built once on the handler's thread and
 * cached in mAlertDialog. Cancel notifies an optional ConfirmDialog cancel listener and then hides
 * the dialog without forgetting it, so a later show() shows the same instance again. dismiss()
 * hides a showing dialog and clears the cache, so the next show() inflates again.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;

public class RequestUploadMeshDialog {

    private Dialog mAlertDialog;
    private Context context;
    /**
     * Posts to the Looper of the thread that constructs this object, so building and dismissing
     * happen in posting order on that thread.
     */
    private Handler handler = new Handler();
    private ConfirmDialog.OnDialogCancelClickListener cancelListener;

    public void show(final Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                // This layout must define both button ids. A missing id returns null, and setting
                // its click listener below then throws.
                View upload = View.inflate(context, R.layout.dialog_request_upload_mesh, null);
                // 根据id在布局中找到控件对象
                Button btn_enable_ble_cancel = (Button) upload.findViewById(R.id.btn_enable_ble_cancel);
                Button btn_enable_ble_ok = (Button) upload.findViewById(R.id.btn_enable_ble_ok);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(upload);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                params.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // 设置按钮的点击事件
                btn_enable_ble_ok.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {

                    }
                });

                btn_enable_ble_cancel.setOnClickListener(v -> {
                    // The listener is called first, then the dialog hides. The instance stays
                    // cached for reuse.
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                        mAlertDialog.dismiss();
                    }
                });

                // First-time show. The isShowing check below is then false and adds no second
                // show.
                mAlertDialog.show();
                this.context = context;
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void setCancelListener(ConfirmDialog.OnDialogCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void dismiss() {
        handler.post(() -> {
            // Because it dismisses only when showing, a dialog already hidden by Cancel is not
            // cleared and will be reused.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }


    public interface OnDialogCancelClickListener {
        void onCancel();
    }
}
