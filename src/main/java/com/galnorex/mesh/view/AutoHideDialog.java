/*
 * Singleton text dialog with no buttons that can close itself after a delay, doing all window work
 * on the main thread. The flagAlive gate starts false, so show, dismiss and the delayed dismiss do
 * nothing until onResume, and onPause silences them again. show rebuilds the dialog only when none
 * exists or the context differs, and otherwise just replaces the title text and shows the dialog
 * again.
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
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class AutoHideDialog {

  private static AutoHideDialog instance;

  private Handler handler;

  private Dialog mAlertDialog;

  private Context context;

  private TextView title;

  boolean flagAlive = false;

  private AutoHideDialog() {
    handler = new Handler(Looper.getMainLooper());
  }

  public static AutoHideDialog getInstance() {
    if (instance == null) {
      instance = new AutoHideDialog();
    }

    return instance;
  }

  public void show(Context ctx, String value) {
    if (!flagAlive){
      return;
    }

    handler.post(() -> {
      // Same context means reuse. Any other context, or no dialog yet, builds a fresh one.
      if (mAlertDialog == null || context == null || !context.equals(ctx)) {
        // A dialog left by a destroyed screen has no window left to remove.
        if (mAlertDialog != null && mAlertDialog.isShowing()
            && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
          mAlertDialog.dismiss();
        }
        View view = View.inflate(ctx, R.layout.dialog_auto_hide, null);
        title = (TextView) view.findViewById(R.id.tv_log_out_title);
        title.setText(value);
        // 用户界面
        mAlertDialog = new Dialog(ctx, R.style.PrivacyThemeDialog);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams =
            mAlertDialog.getWindow().getAttributes();
        // Fixed 217 dp width, converted to pixels for ctx.
        layoutParams.width = LUtils.dipToPx(ctx, 217);
        mAlertDialog.getWindow().setAttributes(layoutParams);

        mAlertDialog.show();
        context = ctx;
      }
      // On reuse, this is the only place the new text is applied.
      title.setText(value);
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

  /**
   * Posts dismiss after time milliseconds, and dismiss checks flagAlive only when it fires.
   * Earlier timers are not cancelled, so after autoHide(2000) at 0 ms and a second show with
   * autoHide(2000) at 1500 ms, the first timer closes the dialog at 2000 ms.
   */
  public AutoHideDialog autoHide(int time){
    handler.postDelayed(this::dismiss, time);
    return this;
  }

  public void onPause(){
    flagAlive = false;
  }

  public void onResume(){
    flagAlive = true;
  }

  public void setTitleGravityStart() {
    if (title != null) title.setGravity(Gravity.START);
  }


}
