/*
 * Wraps a full-screen wheel-picker dialog that is built lazily on the first show call. Every
 * public method posts its work to one Handler, so those calls run in the order they were made on
 * that Handler's thread. Data, title and button text only apply once show's posted work has built
 * the views; calls made after show() run in time, but earlier calls find null views and are
 * ignored. OK reports the wheel position to the select listener and then closes the dialog.
 * dismiss() drops the dialog so that the next show rebuilds it.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;

import java.util.ArrayList;
import java.util.Arrays;

public class WheelItemPickDialog {
    private Context context;
    private WheelPicker wheelPicker;
    private TextView btnOk;
    private TextView tvTitle;
    private Dialog mAlertDialog;
    /**
     * A Handler created this way binds to the Looper of the constructing thread, so the object
     * must be created on a thread that has one, normally the UI thread.
     */
    private Handler handler = new Handler();

    public void show(Context ctx) {
        handler.post(() -> {
            // The dialog is built only when none exists; the ctx passed to later calls is not used
            // while the old dialog is kept.
            if (mAlertDialog == null) {
                View view = View.inflate(ctx, R.layout.dialog_wheel_item_pick, null);
                btnOk = (TextView) view.findViewById(R.id.btnNext);
                TextView cancelBtn = (TextView) view.findViewById(R.id.btnCancel);
                tvTitle = (TextView)view.findViewById(R.id.tvTitle);
                // This control closes the dialog without calling either listener.
                view.findViewById(R.id.saveTv).setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                });

                wheelPicker = (WheelPicker) view.findViewById(R.id.dialogWheelPicker);

                mAlertDialog = new Dialog(ctx, R.style.PrivacyThemeDialog);
                // Closing by a touch outside the dialog also skips both listeners.
                mAlertDialog.setCanceledOnTouchOutside(true);
                mAlertDialog.setContentView(view);

                WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                mAlertDialog.getWindow().setAttributes(lp);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                btnOk.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        // The position is an index into the list last passed to setData, read
                        // before the dialog closes.
                        int position = wheelPicker.getCurrentItemPosition();
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(position);
                        }
                        mAlertDialog.dismiss();
                    }
                });

                cancelBtn.setOnClickListener(v -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }

                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                });

                // The first show happens here, so the isShowing check below sees the dialog as
                // already shown and does not show it a second time.
                mAlertDialog.show();
                context = ctx;
            }
            // On later calls with an existing dialog, such as one closed by its own buttons, the
            // same dialog is shown again with its previous data.
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public void setSelectListener(OnSelectListener cancelListener) {
        this.onSelectListener = cancelListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private OnCancelListener onCancelListener;

    /**
     * Nulling the reference means the next show rebuilds the views, so data, title and button text
     * must be set again afterwards.
     */
    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null) {
                this.mAlertDialog.dismiss();
                this.mAlertDialog = null;
            }
        });
    }

    /**
     * Has no effect if it runs before show's build work; since posts run in order, calling it any
     * time after show() works.
     */
    public void setData(ArrayList<String> list) {
        handler.post(() -> {
            if (wheelPicker != null) {
                System.out.println("设置了");
                wheelPicker.setData(list);
            }
        });
    }

    /**
     * Arrays.asList wraps the array as a fixed-size list view instead of copying it.
     */
    public void setData(String[] list) {
        handler.post(() -> {
            if (wheelPicker != null) {
                System.out.println("设置了");
                wheelPicker.setData(Arrays.asList(list));
            }
        });
    }

    /**
     * Sets the OK button text, with the same ordering rule as setData.
     */
    public void setNextClick(String nextTv) {
        handler.post(() -> {
            if (btnOk != null) {
                System.out.println("设置了");
                btnOk.setText(nextTv);
            }
        });
    }

    /**
     * Sets the header text, with the same ordering rule as setData.
     */
    public void setTitle(String title) {
        handler.post(() -> {
            if (tvTitle != null) {
                System.out.println("设置了");
                tvTitle.setText(title);
            }
        });
    }

}
