/*
 * Non-cancelable progress dialog for a gateway configuration run that adds a reset, a full restart
 * and a timeout callback to the tick-driven ring bar. startProgress stores the listener, resets
 * the dots, bar and text, clears every queued code 0 to 5 and sends one tick. Each tick on the
 * public handler then advances the bar every 1.5 s until code 3 reports success or the count
 * passes 100 and onTimeout fires. Codes 3 to 5 stop gateway configuration, and stopProgress
 * cancels ticks together with the last handled code. The views used by startProgress, resetDialog
 * and the handler exist only after onCreate.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.ble.R;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class ProgressWifiDialogNew extends Dialog {
    private RingProgressBar progress_bar = null;
    private ImageView configIm1 = null,configIm2 = null, configIm3 = null;
    private TextView configTx = null;
    /**
     * The listener is replaced on each startProgress and receives onTimeout when ticks run past
     * 100.
     */
    private WifiConfigTimeoutListener wifiConfigTimeoutListener;

    private Context mContext;
    /**
     * progress is incremented before it is written, so resetting it to 0 makes the first tick show
     * 1.
     */
    private int progress = 1, handlerProgress = 1;
    public ProgressWifiDialogNew(Context context) {
        super(context);
        mContext = context;
    }
    public ProgressWifiDialogNew(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }
    protected ProgressWifiDialogNew(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getWindow()!=null)
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_progress_wifi);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progress_bar = (RingProgressBar) findViewById(R.id.progress_bar);
        configIm1 = (ImageView)findViewById(R.id.configIm1);
        configIm2 = (ImageView)findViewById(R.id.configIm2);
        configIm3 = (ImageView)findViewById(R.id.configIm3);
        configTx  = (TextView)findViewById(R.id.configTx);

    }

    public void setProgress(int pro) {
        if (null != progress_bar) {
            progress_bar.setProgress(pro);
        }
    }

    /**
     * The handler is bound to the looper of the thread that builds the dialog, so the cases run
     * there and may touch the views.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0: // progress
                    // Increment, then write, then reschedule every 1.5 s: after startProgress the
                    // ticks write 1 to 100 from 0 s to 148.5 s, and the tick at 150 s finds 101
                    // and times out.
                    progress++;
                    if(progress_bar!=null && progress<=100){
                        progress_bar.setProgress(progress);
                        handler.sendEmptyMessageDelayed(0, 1500);
                    } else {
                        configTx.setTextColor( mContext.getResources().getColor(R.color.red));
                        configTx.setText(R.string.sync_failed);
                        // The timeout path does not reschedule, so the tick chain ends here.
                        if (wifiConfigTimeoutListener != null) {
                            wifiConfigTimeoutListener.onTimeout();
                        }
                    }
                    handlerProgress = 0;
                    break;
                case 1: //image
                    configIm1.setBackgroundResource(R.drawable.ap_circle_press);
                    configIm2.setBackgroundResource(R.drawable.ap_circle);
                    configIm3.setBackgroundResource(R.drawable.ap_circle);
                    handlerProgress = 1;
                    break;
                case 2:
                    configIm1.setBackgroundResource(R.drawable.ap_circle_press);
                    configIm2.setBackgroundResource(R.drawable.ap_circle_press);
                    configIm3.setBackgroundResource(R.drawable.ap_circle);
                    handlerProgress = 2;
                    break;
                case 3:
                    configIm1.setBackgroundResource(R.drawable.ap_circle_press);
                    configIm2.setBackgroundResource(R.drawable.ap_circle_press);
                    configIm3.setBackgroundResource(R.drawable.ap_circle_press);
                    // Removing queued ticks keeps a later tick from replacing the success text
                    // with the failure text or calling onTimeout.
                    handler.removeMessages(0);
                    progress = 100;
                    progress_bar.setProgress(progress);
                    configTx.setText(R.string.sync_success);

                    handlerProgress = 3;
                    // falls through to stop both gateway configurations
                case 4:
                    // Code 4 stops the EZ configuration and falls through to stop the AP one; code
                    // 5 stops only the AP one.
                    NortazoManager.getInstance(getContext()).stopConfigEZGateway();
                    handlerProgress = 4;
                case 5:
                    NortazoManager.getInstance(getContext()).stopConfigAPGateway();
                    handlerProgress = 5;
                    break;
            }

        }
    };

    /**
     * Returns the bar, dots and text to the idle state without removing queued messages, so a
     * running tick chain continues from 1 on its next tick; the views must already be bound.
     */
    public void resetDialog() {
        progress = 0;
        progress_bar.setProgress(0);
        configIm1.setBackgroundResource(R.drawable.ap_circle);
        configIm2.setBackgroundResource(R.drawable.ap_circle);
        configIm3.setBackgroundResource(R.drawable.ap_circle);
        configTx.setText(R.string.connecting);
    }

    public void startProgress(WifiConfigTimeoutListener wifiConfigTimeoutListener) {
        this.wifiConfigTimeoutListener = wifiConfigTimeoutListener;

        // Make images normal
        configIm1.setBackgroundResource(R.drawable.ap_circle_press);
        // The first dot starts lit and the other two plain, the same state that code 1 sets.
        configIm2.setBackgroundResource(R.drawable.ap_circle);
        configIm3.setBackgroundResource(R.drawable.ap_circle);

        // reset progress
        progress = 0;
        progress_bar.setProgress(0);
        // remove recycle tasks
        handler.removeMessages(0);
        // Every code 0 to 5 is cleared, so no step or stop message left from an earlier run can
        // land in the new one.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);

        // make progress recycle
        handler.sendEmptyMessage(0);
        configTx.setText(R.string.connecting);
        // Restores the normal color after a failure turned the text red.
        configTx.setTextColor(mContext.getResources().getColor(R.color.colorSystemDark));
    }

    public void stopProgress(){
        // Pending ticks are always cancelled, together with the last handled code.
        handler.removeMessages(0);
        handler.removeMessages(handlerProgress);
    }

    public int getProgress(){
        if(progress_bar!=null){
            // Reads the bar, so it returns 0 before onCreate and after a reset.
            return progress_bar.getProgress();
        }else{
            return 0;
        }
    }

    /**
     * onTimeout is called on the handler's thread, once per tick chain that runs past 100, and not
     * after code 3 has removed the ticks.
     */
    public interface WifiConfigTimeoutListener {
        void onTimeout();
    }
}
