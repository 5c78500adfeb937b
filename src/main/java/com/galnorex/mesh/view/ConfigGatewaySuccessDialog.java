/*
 * Shows a dialog where the user confirms or edits a name after a gateway is configured, and
 * returns the text through GatewayConfigSuccess.onClickOk. show and dismiss post their work to a
 * Handler bound to the thread that created this object, so the Dialog is built, shown and dropped
 * on that thread in call order. The Dialog is built on the first show and reused until dismiss
 * clears it. defaultName carries a name from setDefaultName into the next build.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;

public class ConfigGatewaySuccessDialog {
    private Dialog mAlertDialog;
    private TextView tvInitName;
    private EditText etConfigName;
    private Context context ;
    private String defaultName = "";
    private Handler handler = new Handler();
    /**
     * Reassigned on every show. The click handler reads this field at click time, so the latest
     * listener gets the name even when the dialog was built earlier.
     */
    private GatewayConfigSuccess wifiConfigTimeoutListener ;
    public void show(Context _context, GatewayConfigSuccess wifiConfigFail) {
        this.context = _context;
        this.wifiConfigTimeoutListener = wifiConfigFail;
        handler.post(() -> {
            if (mAlertDialog == null) {
                View view = View.inflate(_context, R.layout.dialog_config_gateway_success, null);
                etConfigName = (EditText) view.findViewById(R.id.et_edit_gateway_name);
                tvInitName = (TextView) view.findViewById(R.id.tvInitName);
                // Views exist only while a dialog is built, so a name stored earlier by
                // setDefaultName is applied here to both the label and the editable field.
                if(!defaultName.isEmpty()){
                    tvInitName.setText(defaultName);
                    etConfigName.setText(defaultName);
                }
                ScreenUtils.hideKeybroad(_context,etConfigName);
                Button btConfigSuccess = (Button) view.findViewById(R.id.tv_config_success);
                btConfigSuccess.setOnClickListener(vie->{
                    if(wifiConfigTimeoutListener!=null)wifiConfigTimeoutListener.onClickOk(etConfigName.getText().toString());
                });
                mAlertDialog = new Dialog(_context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(view);

                WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
                lp.width = LUtils.dipToPx(_context, 217f);
                mAlertDialog.getWindow().setAttributes(lp);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                mAlertDialog.show();
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    /**
     * Updates the views if a dialog is currently built and always stores the name, so it also
     * appears in a dialog built by a later show.
     */
    public void setDefaultName(String name){
        if(tvInitName!=null)
            tvInitName.setText(name);
        if(etConfigName!=null)
            etConfigName.setText(name);
        defaultName = name;
    }

    /**
     * Clearing mAlertDialog after dismissing makes the next show inflate fresh views. If the
     * dialog is not showing, the reference is kept and reused.
     */
    public void dismiss(){
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }
    public boolean isShowing(){
        if(mAlertDialog!=null)return mAlertDialog.isShowing();
        return false;
    }

    public interface GatewayConfigSuccess {
        void onClickOk(String name);
    }
}
