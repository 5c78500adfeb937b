/*
 * Builds and controls a dialog that shows an icon, a device name and OK and Cancel buttons. Every
 * change to the UI is posted to a Handler on the main looper, so these methods can be called from
 * any thread, and their work runs in the order it was posted. show builds the Dialog once and
 * reuses it while mAlertDialog is non-null. dismiss clears that reference, so the next show builds
 * it again with the new icon and name. Both buttons forward to whichever listener the latest show
 * call stored.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;

public class TitleIconDes3VerticalDialog {
    /**
     * Bound to the main looper, so posted blocks run on the UI thread in posting order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog mAlertDialog;
    private Context context;
    private Button btnCancel;
    private View viewLine;
    private OnClickListener wifiConfigTimeoutListener;

    /**
     * The listener field is replaced on every call, and the button lambdas read that field, but
     * iconRes and deviceName are only used when the dialog is first built.
     */
    public void show(Context context, int iconRes, String deviceName, OnClickListener wifiConfigTimeoutListener) {
        this.context = context;
        this.wifiConfigTimeoutListener = wifiConfigTimeoutListener;
        mHandler.post(() -> {
            if (mAlertDialog == null) {
                View contentView = View.inflate(context, R.layout.dialog_title_icon_des_3_vertical, null);
                TextView etDeviceName = contentView.findViewById(R.id.et_edit_gateway_name);
                etDeviceName.setText(deviceName);
                ImageView ivAddDeviceDefault = contentView.findViewById(R.id.iv_add_device_default);
                TextView tvAddDeviceName = contentView.findViewById(R.id.tv_add_device_default_name);
                btnCancel = contentView.findViewById(R.id.tv_config_cancel);
                viewLine = contentView.findViewById(R.id.view_cut_line);
                ivAddDeviceDefault.setImageResource(iconRes);
                tvAddDeviceName.setText(deviceName);
                // Hides the soft keyboard for the name field when the dialog is built.
                ScreenUtils.hideKeybroad(context, etDeviceName);
                contentView.findViewById(R.id.tv_config_success).setOnClickListener(view -> {
                    if (this.wifiConfigTimeoutListener != null) {
                        this.wifiConfigTimeoutListener.onClickOk();
                    }
                });
                btnCancel.setOnClickListener(view -> {
                    if (this.wifiConfigTimeoutListener != null) {
                        this.wifiConfigTimeoutListener.onClickCancel();
                    }
                });
                // Touches outside the dialog do not close it, and the window width is set to 217
                // dp converted to pixels.
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(contentView);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                params.width = LUtils.dipToPx(context, 217.0F);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }
            // This path re-shows a dialog that already exists but is hidden, without changing its
            // content.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    /**
     * The reference is cleared only when the dialog is showing, so a hidden dialog is kept and
     * reused by the next show.
     */
    public void dismiss() {
        mHandler.post(() -> {
            if (mAlertDialog != null) {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            }
        });
    }

    /**
     * Runs after a show posted earlier, so calling it right after show finds the buttons; before
     * any show has built the views, it does nothing.
     */
    public void isShowCancel(boolean isShowCancel) {
        mHandler.post(() -> {
            if (btnCancel != null && viewLine != null) {
                if (isShowCancel) {
                    btnCancel.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                } else {
                    btnCancel.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the state directly without posting, so right after show it can still return false
     * while the build is waiting on the Handler.
     */
    public boolean isShowing() {
        if (mAlertDialog != null) {
            return mAlertDialog.isShowing();
        }
        return false;
    }

    public interface OnClickListener {
        void onClickCancel();

        void onClickOk();
    }

}
