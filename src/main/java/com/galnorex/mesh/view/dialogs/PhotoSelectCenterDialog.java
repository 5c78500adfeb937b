/*
 * Presents a fixed-width picker with three source choices and a cancel button, and forwards the
 * choice to a PhotoCenterListener. show() builds the dialog once on the handler's thread, wires
 * the buttons through initEvent, and shows the cached instance again on later calls. Each choice
 * first queues dismiss() and then calls the listener. The listener therefore runs while the dialog
 * is still up, and the dialog goes away on the handler's next pass. Touching outside does not
 * close it; only a button or dismiss() does.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class PhotoSelectCenterDialog {
    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;
    private PhotoCenterListener photoBottomListener;

    public void show(Context context) {
        handler.post(() -> {
            if (mAlertDialog == null) {
                View inflate = View.inflate(context, R.layout.dialog_select_photo_center, null);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(inflate);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                // The width comes from LUtils.dipToPx with 217, and it is written back through
                // setAttributes so the window applies it.
                params.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                initEvent(inflate);

                mAlertDialog.show();
                this.context = context;
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    private void initEvent(View inflate) {
        TextView tvPhoto = inflate.findViewById(R.id.tkphoto);
        TextView tvCamera = inflate.findViewById(R.id.tkcamera);
        TextView tvCancel = inflate.findViewById(R.id.tkcancel);
        TextView tvStock = inflate.findViewById(R.id.tvStock);

        // tkphoto calls onTakePhoto, tkcamera calls onCamera and tvStock calls onStock. If no
        // listener is set, a tap only closes the dialog.
        tvPhoto.setOnClickListener(v -> {
            dismiss();
            if (photoBottomListener != null) {
                photoBottomListener.onTakePhoto();
            }
        });

        tvCamera.setOnClickListener(v -> {
            dismiss();
            if (photoBottomListener != null) {
                photoBottomListener.onCamera();
            }
        });

        tvStock.setOnClickListener(v -> {
            dismiss();
            if (photoBottomListener != null) {
                photoBottomListener.onStock();
            }
        });


        tvCancel.setOnClickListener(v -> dismiss());
    }

    public void setPhotoCenterListener(PhotoCenterListener bottomListener) {
        this.photoBottomListener = bottomListener;
    }

    /**
     * Posted, so it runs after the current click handler returns. It also nulls mAlertDialog, so
     * the next show() inflates a new view.
     */
    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }

    public interface PhotoCenterListener {
        void onTakePhoto();

        void onCamera();

        void onStock();
    }
}
