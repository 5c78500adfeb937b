/*
 * Asks the user to pick a button count (1, 2, 3, 4 or 6) and then confirm, or to press the resume
 * view instead. A radio choice is sent at once to the position listener and reveals the confirm
 * view and its divider. Confirm and resume each dismiss the dialog before calling their own
 * listener. Listeners are read at event time, so the setters may be called before or after show.
 * show and dismiss are posted to a Handler and run in call order.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class ConfigButtonsDialog {
    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;
    private View.OnClickListener confirmListener;
    private View.OnClickListener resumeListener;
    private onRadioPositionListener listener;

    public void show(Context context) {
        handler.post(() -> {
            this.context = context;
            if (mAlertDialog == null) {
                View layout = View.inflate(context, R.layout.dialog_config_buttons, null);
                initFinds(layout);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(layout);
                WindowManager.LayoutParams diaParams = mAlertDialog.getWindow().getAttributes();
                diaParams.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(diaParams);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });

    }

    private void initFinds(View layout) {
        RadioGroup radioGroup = layout.findViewById(R.id.rgConfigButtons);
        View viewLine = layout.findViewById(R.id.viewConfigButtonsLine1);
        TextView tvConfirm = layout.findViewById(R.id.tvConfigButtonsConfirm);
        TextView tvResume = layout.findViewById(R.id.tvConfigButtonsResumeFindMe);

        // dismiss only posts its work, so the confirm listener runs first and the dialog closes
        // afterwards on the handler's looper; the resume handler below behaves the same way.
        tvConfirm.setOnClickListener(v->{
            dismiss();
            if (null != confirmListener) {
                confirmListener.onClick(v);
            }
        });

        tvResume.setOnClickListener(v->{
            dismiss();
            if (null != resumeListener) {
                resumeListener.onClick(v);
            }
        });
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (null != listener) {
                // Any other checked id sends no count, but the confirm view is still revealed
                // below.
                switch (checkedId) {
                    case R.id.rbConfig1:
                        listener.onButtonNum(1);
                        break;
                    case R.id.rbConfig2:
                        listener.onButtonNum(2);
                        break;
                    case R.id.rbConfig3:
                        listener.onButtonNum(3);
                        break;
                    case R.id.rbConfig4:
                        listener.onButtonNum(4);
                        break;
                    case R.id.rbConfig6:
                        listener.onButtonNum(6);
                        break;
                }
            }
            // These views are revealed on every check change, even when no listener is set.
            // Nothing here hides them again, so they stay visible for the life of this dialog
            // instance.
            tvConfirm.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        });
    }

    public void setRadioPositionListener(onRadioPositionListener listener) {
        this.listener = listener;
    }

    public interface onRadioPositionListener {
        void onButtonNum(int selectNum);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setResumeListener(View.OnClickListener listener) {
        this.resumeListener = listener;
    }

    /**
     * The reference is cleared only if the dialog is showing. If it was hidden another way, for
     * example cancelled with the back key, the old instance is kept and the next show reuses it.
     */
    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }
}
