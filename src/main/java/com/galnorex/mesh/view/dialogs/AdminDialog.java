/*
 * Shows a fixed-width dialog with a single close button; touching outside it does not close it.
 * The dialog is built lazily on the first show and reused afterwards. Both show and dismiss post
 * their work to a Handler created with the instance, so they run in call order on that thread's
 * looper. Because dismiss drops the dialog reference, the next show inflates a fresh one.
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

public class AdminDialog {

    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;

    public void show(Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View layout = View.inflate(context, R.layout.dialog_admin_can_do, null);
                Button btn_close = (Button)layout.findViewById(R.id.btn_admin_can_do_close);

                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(layout);
                WindowManager.LayoutParams diaParams = mAlertDialog.getWindow().getAttributes();
                // 217 dp is converted to pixels for the current screen density.
                diaParams.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(diaParams);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                btn_close.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog.show();
                this.context = context;

            }
            // Reached on later show calls after the close button has hidden the dialog; that
            // button keeps the instance, so the dialog is simply shown again.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null) {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
        });
    }
}
