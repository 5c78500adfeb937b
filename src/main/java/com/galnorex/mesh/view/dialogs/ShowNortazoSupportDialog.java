/*
 * Shows a fixed-width notice whose message the caller can replace. Its close button hides the
 * dialog and then runs a caller-supplied click listener. show() builds the view once on the
 * handler's thread and caches it, so txt and onClickListener passed to later calls are ignored
 * while a cached dialog exists. dismiss() clears that cache when the dialog is showing.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class ShowNortazoSupportDialog {

    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;

    public void show(final Context context, String txt, View.OnClickListener onClickListener) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View nortazoDialog = View.inflate(context, R.layout.dialog_nortazo_support, null);
                // 根据id在布局中找到控件对象
                Button btn_close = nortazoDialog.findViewById(R.id.btn_voice_control_need_add_gateway_close);
                TextView tvErrorMsg = nortazoDialog.findViewById(R.id.tv_nortazo_support_error_meg);
                // A null txt keeps whatever message the layout defines.
                if (txt != null) {
                    tvErrorMsg.setText(txt);
                }
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(nortazoDialog);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                params.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                btn_close.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    // The listener runs after the hide call and receives the dialog window's
                    // current focus view, which can be null.
                    if (onClickListener != null) {
                        onClickListener.onClick(mAlertDialog.getCurrentFocus());
                    }
                });

                mAlertDialog.show();
                this.context = context;
            }
            // False right after the first build. It shows again a cached dialog that the close
            // button hid, along with its original message and listener.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                // Forgetting the instance here lets the next show() apply new text and a new
                // listener.
                mAlertDialog = null;
            }
        });

    }
}
