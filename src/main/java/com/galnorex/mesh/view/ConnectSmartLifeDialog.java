/*
 * Shows a prompt whose single button opens the system Wi-Fi settings screen and closes the prompt.
 * Work is posted to a Handler tied to the thread that created this object. The Dialog is built
 * once and reshown while it exists, and dismiss drops it so the next show builds a new one.
 */
package com.galnorex.mesh.view;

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

public class ConnectSmartLifeDialog {
    private Dialog mAlertDialog;
    private Context context ;
    private Handler handler = new Handler();
    public void show(Context _context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View view = View.inflate(_context, R.layout.dialog_connect_smart_life, null);
                Button btnLogCancle = (Button)view.findViewById(R.id.btn_Log_cancle);

                mAlertDialog = new Dialog(_context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(view);

                WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
                lp.width = LUtils.dipToPx(_context, 217f);
                mAlertDialog.getWindow().setAttributes(lp);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The handler reads the context field, which is assigned just below within the
                // same posted task, before any tap is handled. The settings Intent is started only
                // while the dialog is still showing.
                btnLogCancle.setOnClickListener(ve->{
                    if(mAlertDialog!=null && mAlertDialog.isShowing()){
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        context.startActivity(intent);
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog.show();
                this.context = _context;
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }
    /**
     * Only a showing dialog is dismissed and forgotten. Otherwise the existing instance is kept
     * for the next show.
     */
    public void dismiss(){
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }
}
