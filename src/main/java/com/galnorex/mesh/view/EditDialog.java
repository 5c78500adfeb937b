/*
 * Shows an edit dialog whose title echoes the text typed into its field. It has a single OK button
 * that hides the keyboard, dismisses the dialog and passes the text to the optional listener.
 * Views are found in onCreate, so setNameTv and setPageTv need the dialog to have been created
 * first.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;

public class EditDialog extends Dialog {
    public TextView nameTv;
    public EditText content;
    private Context context;
    public TextView pageTv;


    public interface OnDialogItemClickListener {
        void onOkClick(String name);
    }

    private OnDialogItemClickListener listener;

    public void setOnItemListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    public EditDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_confirm);
        content = (EditText) findViewById(R.id.nameEt);
        // The cast requires the field's parent in dialog_edit_confirm to be a LinearLayout. The
        // height is 3.14% of the screen height, with no tablet minimum.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)content.getLayoutParams();
        layoutParams.height= (int) (LUtils.getScreenHeight(context)*.0314);
        content.setLayoutParams(layoutParams);
        nameTv=(TextView)findViewById(R.id.nameTv);
        pageTv=(TextView)findViewById(R.id.pageTv);
        findViewById(R.id.okTv).setOnClickListener(v -> {
            ScreenUtils.hideKeybroad(nameTv.getContext(), nameTv);
            dismiss();
            if (listener != null)
                listener.onOkClick(content.getText().toString());
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change posts a task to the main looper, so the title updates after the
                // current edit has been handled. The text is read when the task runs, not when the
                // change happens.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nameTv.setText(charSequence.toString());
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Typing in the field overwrites whatever this sets.
     */
    public void setNameTv(String name){
        nameTv.setText(name);
    }

    public void setPageTv(String name){
        pageTv.setText(name);
    }

}
