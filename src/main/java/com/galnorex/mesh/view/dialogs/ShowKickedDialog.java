/*
 * Shows a fixed-width notice in the dialog_admin_can_do layout, with its title set to
 * R.string.dialog_title_you_be_kicked. Its only button opens NetWorkListActivity and then hides
 * the dialog. show() builds and caches the dialog on the handler's thread, an outside touch does
 * not close it, and later calls show the cached instance again.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.network.NetWorkListActivity;
import com.galnorex.mesh.utils.LUtils;

public class ShowKickedDialog {
    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;

    public void show(final Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View dialog = View.inflate(context, R.layout.dialog_admin_can_do, null);
                // 根据id在布局中找到控件对象
                Button btn_close = dialog.findViewById(R.id.btn_admin_can_do_close);
                TextView tvTitle = dialog.findViewById(R.id.tvAdminTitle);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(dialog);
                // The layout's title view is overwritten here, so the shared layout carries this
                // message.
                tvTitle.setText(R.string.dialog_title_you_be_kicked);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                params.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // 设置按钮的点击事件
                btn_close.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        // Uses the context passed to this show() call. The Intent has no NEW_TASK
                        // flag, so context must be able to start an activity directly, such as an
                        // Activity.
                        context.startActivity(new Intent(context, NetWorkListActivity.class));
                        mAlertDialog.dismiss();
                    }
                });

                mAlertDialog.show();
                this.context = context;
            }
            // Skipped right after the first build. It shows again a cached dialog that the close
            // button hid.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void dismiss() {
        handler.post(() -> {
            // Clears the cache only when the dialog is showing, so a dialog already closed by its
            // button is reused by the next show().
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });

    }
}
