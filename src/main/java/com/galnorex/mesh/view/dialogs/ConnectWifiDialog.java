/*
 * Offers to open the system Wi-Fi settings: OK starts the settings screen and closes the dialog,
 * while cancel only closes it. The dialog is built lazily on the first show and reused while the
 * reference is kept. show and dismiss are both posted to a Handler.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class ConnectWifiDialog {

    private Dialog mAlertDialog;
    private Handler handler = new Handler();

    private Context context;

    public void show(Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View layout = View.inflate(context, R.layout.dialog_connect_wifi, null);
                Button btn_cancel = (Button)layout.findViewById(R.id.btn_connect_wifi_cancel);
                Button btn_ok = (Button)layout.findViewById(R.id.btn_connect_wifi_ok);

                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(layout);
                WindowManager.LayoutParams diaParams = mAlertDialog.getWindow().getAttributes();
                diaParams.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(diaParams);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                btn_ok.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        // The action string is the platform's Wi-Fi settings action. NEW_TASK is
                        // needed because the stored context need not be an Activity, and starting
                        // an activity from a non-Activity context without this flag throws.
                        Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
                        wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(wifiIntent);
                        mAlertDialog.dismiss();
                    }
                });
                btn_cancel.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog.show();
                // The OK listener reads this field when clicked, and by then this assignment has
                // run.
                this.context = context;
            }
            // After OK or cancel, the dialog is hidden but kept, so a later show just displays it
            // again.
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
