/*
 * Shows a non-cancelable rename dialog with an icon, the current name in an editable field and up
 * to three buttons, and reports button taps to an OnRename listener. Each method that touches
 * views posts its work to a main-looper Handler, so the view work runs on the main thread in call
 * order. show builds the dialog only while none exists; dismiss hides a showing dialog and drops
 * it, so the next show builds afresh with new arguments. No button closes the dialog, so the
 * listener or caller must call dismiss.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;

public class RenameDeviceDialog {

    private Dialog mAlertDialog;
    private Button btnCancel;
    private Button btnSave;
    private Button btnMiddle;
    private LinearLayout llMiddle;
    private View viewLine;

    private Context context;
    /**
     * Replaced on every show, and the button lambdas read this field, so an already built dialog
     * reports to the most recent listener.
     */
    private OnRename wifiConfigTimeoutListener;
    private Handler handler=new Handler(Looper.getMainLooper());

    public void show(Context context,int iconId,String deviceName,OnRename onWifiConfigTimeout){
        this.context=context;
        wifiConfigTimeoutListener=onWifiConfigTimeout;
        handler.post(() -> {
            // With a dialog already built, this call's iconId and deviceName are ignored and the
            // existing dialog is only reshown if hidden.
            if (mAlertDialog==null){
                View inflate = View.inflate(context, R.layout.dialog_rename_device, null);
                EditText et_name=inflate.findViewById(R.id.et_edit_gateway_name);
                et_name.setText(deviceName);
                ImageView iv_add_device_default = inflate.findViewById(R.id.iv_add_device_default);
                TextView tv_add_device_default_name = inflate.findViewById(R.id.tv_add_device_default_name);
                btnCancel = inflate.findViewById(R.id.tv_config_cancel);
                btnMiddle = inflate.findViewById(R.id.btnMiddle);
                llMiddle = inflate.findViewById(R.id.llMiddle);
                viewLine = inflate.findViewById(R.id.view_cut_line);
                iv_add_device_default.setImageResource(iconId);
                tv_add_device_default_name.setText(deviceName);
                ScreenUtils.hideKeybroad(context,et_name);
                btnSave = inflate.findViewById(R.id.tv_config_success);
                btnSave.setOnClickListener(v -> {
                    if (wifiConfigTimeoutListener!=null){
                        // Passes the field's text as typed, empty included.
                        wifiConfigTimeoutListener.onClickOk(et_name.getText().toString());
                    }
                });
                btnCancel.setOnClickListener(v -> {
                    if (wifiConfigTimeoutListener!=null){
                        wifiConfigTimeoutListener.onClickCancel();
                    }
                });

                btnMiddle.setOnClickListener(v -> {
                    if (wifiConfigTimeoutListener!=null){
                        wifiConfigTimeoutListener.onClickMiddle();
                    }
                });

                mAlertDialog=new Dialog(context,R.style.PrivacyThemeDialog);
                // Outside taps and the back key do not close it, so only the buttons lead out.
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setCancelable(false);

                mAlertDialog.setContentView(inflate);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();

                // Fixed 217 dp width; the transparent window background below replaces the dialog
                // window's default one.
                params.width = LUtils.dipToPx(context,217);// 设置宽度
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }
            if (!mAlertDialog.isShowing()){
                mAlertDialog.show();
            }
        });
    }

    public void dismiss(){
        handler.post(() -> {
            // Only a showing dialog is dismissed and dropped; one that is built but hidden is kept
            // and reused by the next show.
            if (mAlertDialog!=null&&mAlertDialog.isShowing()){
                mAlertDialog.dismiss();
                mAlertDialog=null;
            }
        });
    }

    /**
     * Posted after any earlier show, so a call right after show finds btnSave set; before the
     * first show it does nothing. Text set here applies only to the current views and is not
     * carried into a dialog rebuilt after dismiss.
     */
    public void setSaveButtonDes(String des){
        handler.post(() -> {
            if (btnSave!=null){
                btnSave.setText(des);
            }
        });
    }

    /**
     * Like the save text, this affects only the current dialog's views.
     */
    public void isShowMiddle(boolean isShow){
        handler.post(() -> {
            if (llMiddle!=null){
                if (isShow){
                    llMiddle.setVisibility(View.VISIBLE);
                }else {
                    llMiddle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the divider line together with the cancel button.
     */
    public void isShowCancel(boolean isShow){
        handler.post(() -> {
            if (btnCancel!=null&&viewLine!=null){
                if (isShow){
                    btnCancel.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                }else {
                    btnCancel.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads state directly rather than posting, so right after show it returns false until the
     * task posted by show has run.
     */
    public boolean isShowing() {
        if (mAlertDialog!=null){
            return mAlertDialog.isShowing();
        }
        return false;
    }

    public interface OnRename{
        void onClickOk(String deviceName);
        void onClickCancel();
        void onClickMiddle();
    }
}
