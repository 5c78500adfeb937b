/*
 * A confirmation dialog laid out from dialog_simple_confirm_up_down, with callbacks named by
 * position rather than meaning. The cancelTv button reports onUpClick and okTv reports onDownClick
 * to OnAllClickListener, while the separate OK and cancel listeners keep their usual names. Views
 * are found in onCreate, so text setters must run after the dialog has been shown or created.
 * Outside touches are not turned off here, so Dialog's default behaviour applies.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnorex.ble.R;

public class ConfirmDialogUpDown extends Dialog {
    private TextView nameTv;
    private TextView cancelTv;
    private TextView okTv;
    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm_up_down);

        nameTv = (TextView) findViewById(R.id.nameTv);
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        okTv = (TextView) findViewById(R.id.okTv);
        line=findViewById(R.id.line);
        // Dismisses before notifying. Then calls the positional listener followed by
        // cancelListener, and both run when both are set.
        cancelTv.setOnClickListener((v) -> {
            dismiss();
            if (listener!=null)listener.onUpClick();
            if(cancelListener!=null)cancelListener.onCancel();
        });
        // The OK view maps to onDownClick, then to okListener.onOk.
        okTv.setOnClickListener((v) -> {
            dismiss();
            if(listener!=null)listener.onDownClick();
            if(okListener!=null)okListener.onOk();
        });
    }

    private OnAllClickListener listener;
    private OnDialogOkClickListener okListener;
    private OnDialogCancelClickListener cancelListener;

    public void setOnItemListener(OnAllClickListener listener) {
        this.listener = listener;
    }
    public void setOkListener(OnDialogOkClickListener okListener) {
        this.okListener = okListener;
    }
    public void setCancelListener(OnDialogCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public ConfirmDialogUpDown(Context context) {
        super(context, R.style.MyDialog);
    }

    public void setConfirmTitle(String content){
        nameTv.setText(content);
    }

    public void setConfirmTitle(int content){
        nameTv.setText(content);
    }

    public void setCancel(String content){
        cancelTv.setText(content);
    }

    /**
     * Returns early until onCreate has found both views. Hiding OK also hides the shared divider.
     */
    public void setOkEnabled(boolean enabled){
        if(okTv==null||line==null)return;
        if(enabled){
            okTv.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }else{
            okTv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the same divider as setOkEnabled, so whichever of the two is called last decides
     * whether the divider is visible.
     */
    public void setCancelEnabled(boolean enabled){
        if(cancelTv==null)return;
        if(enabled){
            cancelTv.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }else{
            cancelTv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    public void setCancel(int content){
        cancelTv.setText(content);
    }

    public void setOk(String content){
        okTv.setText(content);
    }
    /**
     * Takes a string resource id rather than literal text.
     */
    public void setOk(int content){
        okTv.setText(content);
    }

    public interface OnAllClickListener {
        void onDownClick();
        void onUpClick();
    }
    public interface OnDialogOkClickListener {
        void onOk();
    }

    public interface OnDialogCancelClickListener {
        void onCancel();
    }
}
