/*
 * Shows a fixed failure prompt with help, cancel and retry actions; each one calls the matching
 * GatewayConfigFail method when a listener is set and then dismisses. show and dismiss post to
 * handler, bound to the looper of the thread that created this object, so calls from other threads
 * are applied there in order. The dialog is built once and reused until dismiss clears
 * mAlertDialog.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class ConfigGatewayFailDialog {

    private Dialog mAlertDialog;
    /**
     * The click lambdas read this field when tapped, so a later show with a new listener takes
     * effect on existing buttons.
     */
    private GatewayConfigFail wifiConfigTimeoutListener;
    private Context context;

    private Handler handler = new Handler();

    public void show(Context _context, GatewayConfigFail _wifiConfigTimeoutListener) {
        context = _context;
        wifiConfigTimeoutListener = _wifiConfigTimeoutListener;
        handler.post(() -> {
            // Reached only on the first show or after dismiss; a kept dialog, such as one
            // cancelled by the back key, is reused below.
            if (mAlertDialog == null) {
                View contentView = View.inflate(_context, R.layout.dialog_config_gateway_fail, null);
                // The views stay local because nothing changes their text after creation.
                TextView tvHelp = contentView.findViewById(R.id.tv_config_fail_help);
                TextView tvCancel = contentView.findViewById(R.id.tv_gateway_config_fail_cancel);
                TextView tvRetry = contentView.findViewById(R.id.tv_gateway_config_fail_retry);
                tvHelp.setOnClickListener((v) -> {
                    if (wifiConfigTimeoutListener != null) {
                        wifiConfigTimeoutListener.onClickHelp();
                    }
                    dismiss();
                });
                tvCancel.setOnClickListener((v) -> {
                    if (wifiConfigTimeoutListener != null) {
                        wifiConfigTimeoutListener.onClickCancel();
                    }
                    dismiss();
                });
                tvRetry.setOnClickListener((v) -> {
                    if (wifiConfigTimeoutListener != null) {
                        wifiConfigTimeoutListener.onClickRetry();
                    }
                    dismiss();
                });

                mAlertDialog =
                        new Dialog(_context, R.style.PrivacyThemeDialog);
                // Outside taps do not close it, though the back key can still cancel it.
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(contentView);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes(); //获取dialog 布局参数
                params.width = LUtils.dipToPx(_context,217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }

            // Re-shows a kept dialog that is hidden.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void dismiss() {
        handler.post(() -> {
            // Only a showing dialog is released and forgotten.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }


    public boolean isShowing() {
        // Not posted, so it is false until show's post has run.
        if (mAlertDialog != null)
            return mAlertDialog.isShowing();
        return false;
    }

    public interface GatewayConfigFail {
        void onClickCancel();

        void onClickRetry();

        void onClickHelp();
    }
}
