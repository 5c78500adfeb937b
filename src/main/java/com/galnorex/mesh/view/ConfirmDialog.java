/*
 * A confirmation dialog with a title and OK and cancel buttons, laid out from
 * dialog_simple_confirm. Its views are looked up in onCreate, which Dialog runs on the first show
 * or create. The text setters that touch nameTv, okTv or cancelTv therefore need to be called
 * after that point. A tap on either button dismisses the dialog first and then notifies listeners.
 * When both are set, the combined OnDialogItemClickListener is called before the single-purpose
 * listener.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galnorex.ble.R;

public class ConfirmDialog extends Dialog {
    private TextView nameTv;
    private TextView cancelTv;
    private TextView okTv;
    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm);

        nameTv = (TextView) findViewById(R.id.nameTv);
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        okTv = (TextView) findViewById(R.id.okTv);
        line=findViewById(R.id.line);
        cancelTv.setOnClickListener((v) -> {
            dismiss();
            if (listener!=null)listener.onCancel();
            if(cancelListener!=null)cancelListener.onCancel();
        });
        okTv.setOnClickListener((v) -> {
            dismiss();
            if(listener!=null)listener.onOk();
            if(okListener!=null)okListener.onOk();
        });
        // Touches outside the dialog are ignored, so the outside area cannot close it.
        setCanceledOnTouchOutside(false);
    }

    private OnDialogItemClickListener listener;
    private OnDialogOkClickListener okListener;
    private OnDialogCancelClickListener cancelListener;

    public void setOnItemListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }
    public void setOkListener(OnDialogOkClickListener okListener) {
        this.okListener = okListener;
    }
    public void setCancelListener(OnDialogCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public ConfirmDialog(Context context) {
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
     * Hiding OK also hides the divider between the buttons. The null check makes this a no-op
     * before onCreate has run.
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
     * Shares the divider with setOkEnabled, so enabling either button shows the divider again even
     * if the other button is hidden.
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
    public void setOk(int content){
        okTv.setText(content);
    }

    /**
     * Left-aligns the title. Does nothing if called before the views exist.
     */
    public void setTitleGravityStart() {
        if(nameTv!=null)nameTv.setGravity(Gravity.START);
    }

    public interface OnDialogItemClickListener {
        void onOk();
        void onCancel();
    }
    public interface OnDialogOkClickListener {
        void onOk();
    }

    public interface OnDialogCancelClickListener {
        void onCancel();
    }
}
