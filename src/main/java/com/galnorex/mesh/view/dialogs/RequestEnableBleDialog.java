/*
 * Asks the user to turn on Bluetooth in a fixed-width dialog that an outside touch does not close.
 * show() builds the dialog once on the handler's thread and caches it. OK opens the system
 * Bluetooth settings screen and hides the dialog. Cancel notifies a
 * ConfirmDialog.OnDialogCancelClickListener and then hides it. The buttons only hide the dialog,
 * leaving it cached for the next show(), while dismiss() both hides and forgets it.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;

public class RequestEnableBleDialog {
    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;
    /**
     * Typed as the ConfirmDialog listener interface, not the nested interface declared at the
     * bottom of this class.
     */
    private ConfirmDialog.OnDialogCancelClickListener cancelListener;


    public void show(final Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View dialog_enable_ble = View.inflate(context, R.layout.dialog_request_ebable_ble, null);
                // 根据id在布局中找到控件对象
                Button btn_enable_ble_cancel = (Button) dialog_enable_ble.findViewById(R.id.btn_enable_ble_cancel);
                Button btn_enable_ble_ok = (Button) dialog_enable_ble.findViewById(R.id.btn_enable_ble_ok);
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
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                        // Activity, such as an application context.
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Uses the stored field, which is set later in the same posted task,
                        // before any click can be delivered.
                        this.context.startActivity(intent);
                        mAlertDialog.dismiss();
                    }
                });

                btn_enable_ble_cancel.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        if (cancelListener != null) {
                            // The listener is called first and the dialog is hidden afterwards, so
                            // the listener runs while the dialog is still showing.
                            cancelListener.onCancel();
                        }
                        mAlertDialog.dismiss();
                    }
                });

                mAlertDialog.show();
                this.context = context;
            }
            // After the first build this check is false and skipped. It matters when a button has
            // hidden the cached dialog.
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
