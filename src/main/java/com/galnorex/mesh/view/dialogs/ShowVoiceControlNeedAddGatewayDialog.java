/*
 * Shows a fixed-width notice with one close button, built once on the handler's thread and cached
 * in mAlertDialog. The close button only hides the dialog, so a later show() shows the same
 * instance again. dismiss() hides a showing dialog and clears the cache, so the next show() builds
 * it again.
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

public class ShowVoiceControlNeedAddGatewayDialog {
    private Dialog mAlertDialog;
    /**
     * Posts to the Looper of the constructing thread, so show and dismiss run there in the order
     * they were called.
     */
    private Handler handler = new Handler();
    private Context context;

    public void show(final Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View dialog_enable_ble = View.inflate(context, R.layout.dialog_voice_control_need_add_gateway, null);
                // 根据id在布局中找到控件对象
                Button btn_close = dialog_enable_ble.findViewById(R.id.btn_voice_control_need_add_gateway_close);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(dialog_enable_ble);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                // The width comes from LUtils.dipToPx with 217 and is applied through
                // setAttributes.
                params.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // 设置按钮的点击事件
                btn_close.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                });

                mAlertDialog.show();
                this.context = context;
            }
            // Skipped on the first build, because the dialog was just shown. It shows again a
            // cached dialog that the close button hid.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });

    }
}
