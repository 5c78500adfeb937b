/*
 * Singleton tip dialog that shows a text with a close button, doing all window work on the main
 * thread through a Handler. The flagAlive gate starts false, so show and dismiss do nothing until
 * onResume is called, and onPause silences them again. show rebuilds the dialog only when none
 * exists yet or when the caller passes a different context. Otherwise it updates the existing
 * title text and shows the dialog again if it was closed.
 */
package com.galnorex.mesh.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class AlertTipDialog {

  private static AlertTipDialog instance;

  private Handler handler;

  private Dialog mAlertDialog;

  private Context context;

  private TextView title;

  /**
   * Read on the caller's thread by show and dismiss before posting. A call made before onResume,
   * or after onPause, is dropped rather than queued.
   */
  boolean flagAlive = false;

  private AlertTipDialog() {
    handler = new Handler(Looper.getMainLooper());
  }

  public static AlertTipDialog getInstance() {
    if (instance == null) {
      instance = new AlertTipDialog();
    }

    return instance;
  }

  public void show(Context ctx, String value) {
    // The gate is checked before posting, so a show posted just before onPause still runs on the
    // main thread.
    if (!flagAlive){
      return;
    }

    handler.post(() -> {
      // A new dialog is needed when none exists or the context differs. Repeated calls with the
      // same context reuse one dialog and only replace its text.
      if (mAlertDialog == null || context == null || !context.equals(ctx)) {
        // A dialog left by a destroyed screen has no window left to remove.
        if (mAlertDialog != null && mAlertDialog.isShowing()
            && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
          mAlertDialog.dismiss();
        }
        View view = View.inflate(ctx, R.layout.dialog_alert_tip, null);
        Button btClose = (Button) view.findViewById(R.id.btn_Log_cancle);
        title = (TextView) view.findViewById(R.id.tv_log_out_title);
        title.setText(value);
        // 用户界面
        mAlertDialog = new Dialog(ctx, R.style.PrivacyThemeDialog);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams =
            mAlertDialog.getWindow().getAttributes();
        // Width is fixed at 217 dp, converted to pixels for ctx's screen density.
        layoutParams.width = LUtils.dipToPx(ctx, 217);
        mAlertDialog.getWindow().setAttributes(layoutParams);
        btClose.setOnClickListener(v -> {
          if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
          }
        });

        mAlertDialog.show();
        // Remembered so the next show with this same context takes the reuse path.
        context = ctx;
      }
      // Runs on both paths. On the reuse path it is the only place the new text reaches the
      // dialog.
      title.setText(value);
      // A freshly built dialog is already showing. This matters only on reuse, after the close
      // button or dismiss hid it.
      if (!mAlertDialog.isShowing()) {
        mAlertDialog.show();
      }
    });
  }

  public void dismiss(){
    if (!flagAlive){
      return;
    }
    handler.post(() -> {
      if (mAlertDialog != null && mAlertDialog.isShowing()) {
        mAlertDialog.dismiss();
      }
    });
  }

  public void onPause(){
    flagAlive = false;
  }

  public void onResume(){
    flagAlive = true;
  }

  public void setTitleGravityStart() {
    // Changes only the current title view. A rebuilt dialog inflates a new TextView with the
    // layout's own gravity.
    if (title != null) title.setGravity(Gravity.START);
  }
}
