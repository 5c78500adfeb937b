/*
 * Non-cancelable progress dialog for a gateway configuration run, with a ring bar fed by a
 * self-repeating one-second tick, three step dots and a status line. All updates arrive as
 * messages on the public handler, whose what codes mean: 0 a progress tick, 1 and 2 light one or
 * two dots, 3 marks success, and 3 to 5 stop gateway configuration. onCreate must run before
 * messages arrive, since the handler cases use the views it looks up. progress is never reset, so
 * a later startProgress continues from where the count stopped.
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

public class ProgressWifiDialog extends Dialog {
    /**
     * These views stay null until onCreate binds them.
     */
    private RingProgressBar progress_bar = null;
    private ImageView configIm1 = null,configIm2 = null, configIm3 = null;
    private TextView configTx = null;

    private Context mContext;
    /**
     * handlerProgress holds the code of the last handled message. stopProgress removes pending
     * progress ticks and pending messages with that code.
     */
    private int progress = 1, handlerProgress = 1;
    public ProgressWifiDialog(Context context) {
        super(context);
        mContext = context;
    }
    public ProgressWifiDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }
    protected ProgressWifiDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getWindow()!=null)
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_progress_wifi);

        // Back and outside taps cannot close the dialog, so the caller must dismiss it.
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
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates the dialog, so every case runs there and may touch the views.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Each tick writes the current value and then increments it, and rescheduling
                    // stops once the incremented value reaches 100. Starting from 1, ticks write 1
                    // through 99, one second apart, then stop.
                    if(progress_bar!=null && progress<=100){
                        progress_bar.setProgress(progress++);
                        if( progress < 100){
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    } else {
                        // This branch runs when a tick finds progress already above 100.
                        configTx.setTextColor( mContext.getResources().getColor(R.color.red));
                        configTx.setText(R.string.sync_failed);
                    }
                    handlerProgress = 0;
                    break;
                case 1:
                    // Code 1 lights the first dot and code 2 the first two; the others are set
                    // back to the plain circle, so a step can also move backward.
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
                    // Ticks still queued are not removed here, so one already pending runs after
                    // success.
                    progress = 100;
                    progress_bar.setProgress(progress);
                    configTx.setText(R.string.sync_success);

                    handlerProgress = 3;
                    // falls through to stop both gateway configurations
                case 4:
                    // Code 4 stops the EZ configuration and falls through to stop the AP one as
                    // well; code 5 stops only the AP one.
                    NortazoManager.getInstance(getContext()).stopConfigEZGateway();
                    handlerProgress = 4;
                case 5:
                    NortazoManager.getInstance(getContext()).stopConfigAPGateway();
                    handlerProgress = 5;
                    break;
            }

        }
    };


    public void startProgress(){
        // Clearing queued ticks first keeps a single tick chain; without it each call would add
        // another chain and the bar would advance faster.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void stopProgress(){
        handler.removeMessages(0);
        handler.removeMessages(handlerProgress);
    }

    public int getProgress(){
        if(progress_bar!=null){
            // Reads the bar rather than the counter, so during ticking it returns the last written
            // value, one below progress, and 0 before onCreate.
            return progress_bar.getProgress();
        }else{
            return 0;
        }
    }
}
