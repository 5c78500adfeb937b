/*
 * Shows a modal failure prompt using the multi-view layout, with help, cancel and retry actions
 * that each notify the GatewayConfigFail listener, if set, and then dismiss. show and dismiss run
 * through handler on the looper of the thread that created the object, and the text setters post
 * to the main looper, so setters follow show in order only when these are the same thread. Views
 * and dialog are built once and reused until dismiss clears mAlertDialog, and a later show
 * inflates fresh ones.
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

public class ConfigFailWithHelpUpDownDialog {
    private TextView tvCancel;
    private TextView tvRetry;
    private TextView tvTitle;
    private TextView tvHelp;
    private View viewLine;

    private Dialog mAlertDialog;
    /**
     * The click lambdas read this field when tapped, so the listener from the latest show is the
     * one called.
     */
    private GatewayConfigFail wifiConfigTimeoutListener;
    private Context context;

    private Handler handler = new Handler();

    public void show(Context _context, GatewayConfigFail _wifiConfigTimeoutListener) {
        context = _context;
        wifiConfigTimeoutListener = _wifiConfigTimeoutListener;
        handler.post(() -> {
            // Skipped when a dialog is kept, for example after the back key cancelled it; that
            // dialog is shown again below.
            if (mAlertDialog == null) {
                View contentView = View.inflate(_context, R.layout.dialog_config_multi_view_fail, null);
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
                // Outside taps are ignored, but the back key can still cancel the dialog without
                // clearing mAlertDialog.
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(contentView);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes(); //获取dialog 布局参数
                // Width fixed at 217 dp; height comes from the layout.
                params.width = LUtils.dipToPx(_context,217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }

            // Handles a reused dialog that is currently hidden.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void setOk(String value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Uses the view show creates, so it must come after show.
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
                    // The divider is shown and hidden together with the cancel button.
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
            // A dialog that is not showing is left in mAlertDialog and reused by the next show.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }


    public boolean isShowing() {
        // Not posted, so it reports false until show's post has run.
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
