/*
 * Shows a modal failure prompt with help, cancel and retry actions, each of which calls the
 * matching GatewayConfigFail method when a listener is set and then dismisses. show and dismiss
 * post their work to handler, which is bound to the looper of the thread that created this object,
 * while the text setters post to the main looper; setters run after show only when both are the
 * same thread. The dialog and its views are built once and reused until dismiss clears
 * mAlertDialog, after which the next show inflates them again.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class ConfigFailWithHelpLeftRightDialog {
    private TextView tvCancel;
    private TextView tvRetry;
    private TextView tvTitle;
    private TextView tvHelp;
    private View viewLine;

    private Dialog mAlertDialog;
    /**
     * Read by the click lambdas at click time, so a later show with another listener redirects the
     * existing buttons.
     */
    private ConfigFailWithHelpLeftRightDialog.GatewayConfigFail wifiConfigTimeoutListener;
    private Context context;

    private Handler handler = new Handler();

    public void show(Context _context, GatewayConfigFail _wifiConfigTimeoutListener) {
        context = _context;
        wifiConfigTimeoutListener = _wifiConfigTimeoutListener;
        handler.post(() -> {
            // Built only when no dialog exists; a dialog that was hidden or cancelled with the
            // back key is kept and simply shown again below.
            if (mAlertDialog == null) {
                View contentView = View.inflate(_context, R.layout.dialog_config_fail_left_right, null);
                tvHelp = contentView.findViewById(R.id.tv_config_fail_help);
                tvTitle = contentView.findViewById(R.id.tv_config_title);
                tvCancel = contentView.findViewById(R.id.tv_gateway_config_fail_cancel);
                tvRetry = contentView.findViewById(R.id.tv_gateway_config_fail_retry);
                viewLine = contentView.findViewById(R.id.line);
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
                // Outside taps do not close it; the back key still cancels it, which leaves
                // mAlertDialog set.
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(contentView);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes(); //获取dialog 布局参数
                // Fixed width of 217 dp; the height follows the layout.
                params.width = LUtils.dipToPx(_context,217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }

            // Covers the reuse path, where the kept dialog is not currently showing.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void setOk(String value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Needs the views that show builds, so call it after show.
            tvRetry.setText(value);
        });
    }

    public void setCancel(String value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            tvCancel.setText(value);
        });
    }

    public void setTitle(String value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            tvTitle.setText(value);
        });
    }

    public void setHelpDes(String value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            tvHelp.setText(value);
        });
    }

    /**
     * Posted like the other setters, so it runs after show()'s post has built the views and must
     * be called after show().
     */
    public void setCancelEnabled(boolean isEnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tvCancel != null) {
                if (isEnable) {
                    tvCancel.setVisibility(View.VISIBLE);
                    // The divider follows the cancel button's visibility.
                    viewLine.setVisibility(View.VISIBLE);
                } else {
                    tvCancel.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                }
            }
        });
    }


    public void dismiss() {
        handler.post(() -> {
            // Only a showing dialog is released; one that is not showing stays in mAlertDialog for
            // reuse.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }


    public boolean isShowing() {
        // Reads state directly instead of posting, so right after show, before its post has run,
        // this returns false.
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
