/*
 * Shows a rename dialog whose title line previews the name as it is typed and passes the entered
 * text to a listener when OK is pressed. onCreate inflates the layout, binds the views and wires
 * the buttons and a text watcher. The setter methods write into those views, so they only take
 * effect once onCreate has run, which happens when the dialog is first created or shown.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.galnorex.ble.R;

public class RenameMultiViewDialog extends Dialog {
    private TextView nameTv, tvPageNum, okTv;
    private ClearWriteEditTextWithoutPopWindow etEnterPageName;
    private OnDialogOkClickListener okListener;

    public interface OnDialogOkClickListener {
        void onOk(String name);
    }

    public RenameMultiViewDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_view_rename);
        nameTv = findViewById(R.id.nameTv);
        tvPageNum = findViewById(R.id.tvPageNum);
        etEnterPageName = findViewById(R.id.etEnterPageName);
        okTv = findViewById(R.id.okTv);
        findViewById(R.id.cancelTv).setOnClickListener(v -> dismiss());
        okTv.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the callback finds it already
            // closed; the text is still read from the field afterwards.
            dismiss();
            if (okListener != null) {
                okListener.onOk(etEnterPageName.getText().toString());
            }
        });
        setCanceledOnTouchOutside(false);
        etEnterPageName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input puts back the placeholder string in grey; any other input, e.g.
                // "Kitchen", is copied into the title in the dark colour.
                if (s.length() > 0) {
                    nameTv.setText(s.toString());
                    nameTv.setTextColor(getContext().getResources().getColor(R.color.color_27292a));
                } else {
                    nameTv.setText(R.string.pps_preview);
                    nameTv.setTextColor(getContext().getResources().getColor(R.color.color_ceced2));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setOkListener(OnDialogOkClickListener okListener) {
        this.okListener = okListener;
    }

    public void setConfirmTitle(String content) {
        nameTv.setText(content);
        nameTv.setTextColor(getContext().getResources().getColor(R.color.color_27292a));
    }

    /**
     * Unlike the String overload, this one leaves the current text colour as it is.
     */
    public void setConfirmTitle(int resId) {
        nameTv.setText(resId);
    }

    public void setPageNum(int front, int end) {
        // For front 2 and end 5 the label reads "2 / 5".
        tvPageNum.setText(new StringBuilder().append(front).append(" / ").append(end));
    }

    public void setOk(String content) {
        okTv.setText(content);
    }

    public void setOk(int resId) {
        okTv.setText(resId);
    }
}
