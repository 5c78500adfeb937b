/*
 * Shows a non-cancellable dialog whose ring progress bar counts from 0 to 100 and calls onTimeout
 * when the count runs out. Ticks are what-0 messages on handler: show schedules the first after 1
 * s, each tick adds one step and schedules the next after timeStep ms, and the tick after progress
 * reaches 100 calls the listener instead. With the default 1500 ms step a full run takes about 151
 * s. addTime stretches the remaining countdown, onPause and onResume hide and restore the dialog
 * while freezing progress, and dismiss resets progress and drops the listener.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class ConfigGatewayProgressDialog {
    private TextView tvTitle;
    private RingProgressBar progress_bar;
    private TextView tvContent;

    private Dialog mAlertDialog;
    private WifiConfigTimeoutListener wifiConfigTimeoutListener;

    /**
     * Milliseconds between ticks, changed only by addTime and read when each next tick is
     * scheduled.
     */
    private int timeStep = 1500;
    private Context context;

    /**
     * Runs on the looper of the constructing thread, as do the posts that build and release the
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Incremented before the check, so at 100 the next tick makes it 101, which calls
                // onTimeout once and schedules nothing further.
                progress++;
                if (progress_bar != null && progress <= 100) {
                    progress_bar.setProgress(progress);
                    this.sendEmptyMessageDelayed(0, timeStep);
                } else if (wifiConfigTimeoutListener != null) {
                    wifiConfigTimeoutListener.onTimeout();
                }
            }
        }
    };

    /**
     * The texts' own handler on the same thread: show() removes handler's what-0 messages, and
     * those include runnables posted to it.
     */
    private final Handler textHandler = new Handler();

    public void show(Context _context, WifiConfigTimeoutListener _wifiConfigTimeoutListener) {
        progress = 0;
        // Posted runnables also carry what 0, so this drops pending ticks and also any show or
        // dismiss post that has not run yet.
        handler.removeMessages(0);
        context = _context;
        wifiConfigTimeoutListener = _wifiConfigTimeoutListener;
        handler.post(() -> {
            if (mAlertDialog == null) {
                View contentView = View.inflate(_context, R.layout.dialog_config_gateway_progress, null);
                progress_bar = contentView.findViewById(R.id.pb_config_gateway);
                tvTitle = contentView.findViewById(R.id.configTx);
                tvContent = contentView.findViewById(R.id.content);
                progress_bar.setProgress(0);
                mAlertDialog =
                        new Dialog(_context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                // Unlike the failure dialogs, the back key cannot close it.
                mAlertDialog.setCancelable(false);
                mAlertDialog.setContentView(contentView);
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes(); //获取dialog 布局参数
                params.width = LUtils.dipToPx(_context,217);
                // Window fixed at 217 by 230 dp.
                params.height = LUtils.dipToPx(_context,230);
                mAlertDialog.getWindow().setAttributes(params);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }

            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
            // Ticking starts on every show, whether the dialog is new, hidden or already showing.
            handler.removeMessages(0);
            // The first tick comes after 1 s rather than after a full step.
            handler.sendEmptyMessageDelayed(0, 1000);
        });
    }

    public void setTitle(String value) {
        // Posted after show's own post, so a dialog that show is still building gets the text.
        textHandler.post(() -> {
            if (tvTitle != null) {
                tvTitle.setText(value);
            }
        });
    }

    public void setContent(String value) {
        // Posted after show's own post, so a dialog that show is still building gets the text.
        textHandler.post(() -> {
            if (tvContent != null) {
                tvContent.setText(value);
            }
        });
    }

    /**
     * Step count shared by the tick handler, show, dismiss and the time math; it ranges from 0 to
     * 101.
     */
    int progress = 0;

    /**
     * Extra seconds become milliseconds and are spread over the steps that remain.
     */
    public void addTime(int second) {
        resetTimerStep(second * 1000);
    }

    /**
     * 获得剩余的需要刷新的时长
     */
    private int getRemainTime() {
        if (progress < 100) {
            // For example, progress 40 with 1500 ms steps leaves 60 * 1500 = 90000 ms.
            return (100 - progress) * timeStep;
        }
        return 0;
    }

    private void resetTimerStep(int moreTime) {
        int newTime = getRemainTime() + moreTime;
        if (progress < 100) {
            // Continuing the example, addTime(30) gives 120000 / 60 = 2000 ms per step; the tick
            // already queued keeps its old delay, and at 100 or more nothing changes.
            timeStep = (int) (1.0f * newTime / (100 - progress));
            System.out.println("配网超时重新计数 timeStep = " + timeStep);
        }

    }


    public void dismiss() {
        progress = 0;
        handler.removeMessages(0);
        // Cleared at once so no timeout reaches the listener after dismiss.
        wifiConfigTimeoutListener = null;
        handler.post(() -> {
            // Released even when hidden by onPause, unlike the failure dialogs.
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }


    public boolean isShowing() {
        // Not posted, so it is false until show's post has run and while paused.
        if (mAlertDialog != null)
            return mAlertDialog.isShowing();
        return false;
    }

    public void onPause() {
        // Hides without releasing the dialog and freezes progress by removing the pending tick.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            handler.removeMessages(0);
        }
    }

    public void onResume() {
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
            handler.removeMessages(0);
            // Ticking resumes one full step after showing, from the frozen progress.
            handler.sendEmptyMessageDelayed(0, timeStep);
        }
    }


    public interface WifiConfigTimeoutListener {
        void onTimeout();
    }
}
